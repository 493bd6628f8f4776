package com.zendara.tools.util;

import android.graphics.Point;
import android.util.DisplayMetrics;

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
        DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
