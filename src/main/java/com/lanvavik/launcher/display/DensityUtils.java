/*
 * Forwards screen width and height lookups to the util package's DensityUtils, so both classes
 * return the same pixel values for a context.
 */
package com.lanvavik.launcher.display;

import android.content.Context;

/**
 * Screen size in pixels; com.lanvavik.launcher.util.DensityUtils works it out.
 */
public class DensityUtils {
    public static int getScreenWidth(Context context) {
        return com.lanvavik.launcher.util.DensityUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return com.lanvavik.launcher.util.DensityUtils.getScreenHeight(context);
    }
}
