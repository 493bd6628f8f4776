package com.zendara.tools.util;

import android.content.Context;
import android.graphics.Point;

import com.zendara.core.app.App;

/**
 * The screen's size in pixels, as sent with the app's requests ("reso").
 */
public class DisplayHelper {
    private static final DisplayHelper instance = new DisplayHelper();

    public static DisplayHelper getInstance() {
        return instance;
    }

    public Point getScreenSize() {
        Context context = App.getContext();
        return new Point(com.lanvavik.launcher.util.DensityUtils.getScreenWidth(context),
                com.lanvavik.launcher.util.DensityUtils.getScreenHeight(context));
    }
}
