package com.lanvavik.launcher.util;

import android.content.Context;

/**
 * Screen size in pixels; DensityUtils works it out.
 */
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }
}
