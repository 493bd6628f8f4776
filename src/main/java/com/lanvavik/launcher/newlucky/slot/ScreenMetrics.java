/*
 * Computes pixel sizes for the slot machine's layout from the display size. updateMetrics must run
 * first: it measures the full display, fits the largest 9:16 portrait area inside it and sets
 * scale to that area's width over 720, so each rect getter multiplies fixed design sizes by scale.
 * Until then scale is 0 and the scaled sizes are empty. The shared instance also holds density,
 * half the display density, which getMainRect and getSquareRect use alongside scale.
 */
package com.lanvavik.launcher.newlucky.slot;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 资源位工具
 */
public class ScreenMetrics {
    private float screenWidth;
    private float screenHeight;
    private float displayWidth;
    private float displayHeight;
    private float scale;
    private float density = 1f;
    private static ScreenMetrics instance;
    private Context appContext;

    private ScreenMetrics(Context context) {
        appContext = context.getApplicationContext();
        // Halved, so a display density of 2 gives 1 and 3 gives 1.5.
        density = appContext.getResources().getDisplayMetrics().density / 2;
    }

    public static synchronized ScreenMetrics getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenMetrics(context);
        }
        return instance;
    }

    public Point getScreenSize() {
        return new Point((int)screenWidth, (int)screenHeight);
    }

    /**
     * The full measured display, while getScreenSize returns the fitted 9:16 area inside it.
     */
    public Point getDisplaySize() {
        return new Point((int)displayWidth, (int)displayHeight);
    }

    public float getScale() {
        return scale;
    }

    public float getDensity() {
        return density;
    }

    public Rect getScaledRect(float width, float height) {
        return new Rect(0, 0, (int)(width * scale), (int)(height * scale));
    }

    public float scaleValue(float value) {
        return value * scale;
    }

    public Rect getMainRect() {
        // Example with scale 1.5 and density 1.5: 670*1.5 - 70*1.5 = 900, times 1.0566666 gives
        // 950 wide after truncation, and 950 / 1.2554456 gives 756 high.
        int mainWidth = (int)(1.0566666f * (670f * scale - 70f * density));
        int mainHeight = (int)(mainWidth / 1.2554456f);
        return new Rect(0, 0, mainWidth, mainHeight);
    }

    public Rect getCardRect() {
        return new Rect(0, 0, (int)(280f * scale), (int)(360f * scale));
    }

    public Rect getBarRect() {
        return new Rect(0, 0, (int)(120f * scale), (int)(507.09998f * scale));
    }

    public Rect getIndicatorRect() {
        return new Rect(0, 0, (int)(28f * scale), (int)(184f * scale));
    }

    public Rect getButtonRect() {
        return new Rect(0, 0, (int)(98f * scale), (int)(107f * scale));
    }

    public Rect getIconRect() {
        return new Rect(0, 0, (int)(168 * scale), (int)(140f * scale));
    }

    public Rect getTitleRect() {
        return new Rect(0, 0, (int)(418 * scale), (int)(22f * scale));
    }

    public Rect getBannerRect() {
        return new Rect(0, 0, (int)(516 * scale), (int)(136f * scale));
    }

    public Rect getDialogRect() {
        return new Rect(0, 0, (int)(664 * scale), (int)(336f * scale));
    }

    public Rect getPromptRect() {
        return new Rect(0, 0, (int)(596 * scale), (int)(96f * scale));
    }

    public Rect getSquareRect() {
        // Taking the larger of scale and density keeps this rect from shrinking below its
        // density-based size when scale is the smaller one.
        float squareScale = Math.max(scale, density);
        return new Rect(0, 0, (int)(280 * squareScale), (int)(80f * squareScale));
    }

    public Rect getPanelRect() {
        return new Rect(0, 0, (int)(164f * scale), (int)(324f * scale));
    }

    public Rect getShadowRect() {
        return new Rect(0, 0, (int)(30f * scale), (int)(324f * scale));
    }

    public Rect getWheelRect() {
        return new Rect(0, 0, (int)(670 * scale), (int)(496f * scale));
    }

    public Rect getPopupRect() {
        return new Rect(0, 0, (int)(655 * scale), (int)(610f * scale));
    }

    public Rect getHeaderRect() {
        return new Rect(0, 0, (int)(590 * scale), (int)(146f * scale));
    }

    public Rect getCoverRect() {
        return new Rect(0, 0, (int)(280 * scale), (int)(425f * scale));
    }

    /**
     * Uses the real display size and falls back to the resource display metrics when either side
     * comes back 0, as happens if getRealDisplaySize hits an exception before setting any size.
     */
    public void updateMetrics(WindowManager windowManager) {
        float w = 0, h = 0;
        Point realSize = getRealDisplaySize(windowManager);
        if (realSize.x != 0 && realSize.y != 0) {
            w = realSize.x;
            h = realSize.y;
        } else {
            w = appContext.getResources().getDisplayMetrics().widthPixels;
            h = appContext.getResources().getDisplayMetrics().heightPixels;
        }
        displayWidth = w;
        displayHeight = h;
        // Example: 1080x2340 gives w1 = 1316.25 > 1080, so height is cut to 1920 and scale is 1.5;
        // 1920x1080 gives w1 = 607.5, so width becomes 607.5 and scale 0.84375.
        float w1 = h * 9f / 16f;
        if (w1 > w) {
            h = w / (9f / 16f);
        } else {
            w = w1;
        }
        scale = w / 720f;
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Each later step overwrites the earlier one, so on API 17 and up the result is getRealSize;
     * an exception keeps whatever was set before it, possibly 0 by 0.
     */
    private Point getRealDisplaySize(WindowManager windowManager) {
        int realWidth = 0, realHeight = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
            if (Build.VERSION.SDK_INT >= 16) {
                Point smallestDisplaySize = new Point();
                Point largestDisplaySize = new Point();
                windowManager.getDefaultDisplay().getCurrentSizeRange(smallestDisplaySize,
                        largestDisplaySize);
                // Width takes the longer side of the smallest size and height the longer side of
                // the largest size in the current size range.
                realWidth = Math.max(smallestDisplaySize.x, smallestDisplaySize.y);
                realHeight = Math.max(largestDisplaySize.x, largestDisplaySize.y);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                Point realSize = new Point();
                windowManager.getDefaultDisplay().getRealSize(realSize);
                realWidth = realSize.x;
                realHeight = realSize.y;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Point(realWidth, realHeight);
    }

    /**
     * Adds the top letterbox margin of the fitted 9:16 area to the scaled heights stacked above
     * the wheel, then adds half a panel height less half of 96 scaled units.
     */
    public int getWheelTopOffset() {
        return (getDisplaySize().y - getScreenSize().y) / 2
                + (int)(28 * getScale()) + getHeaderRect().height() + (int)(-3 * getScale()) + (int)(44 * getScale())
                + getPanelRect().height() / 2 - (int)(96f * scale) / 2;
    }

    /**
     * Centers the 670-unit wide wheel across the full display width; with a 1080 px display and
     * scale 1.5 this is (1080 - 1005) / 2 = 37.
     */
    public int getWheelLeftOffset() {
        return (int)(displayWidth - 670f * scale) / 2;
    }

    /**
     * 顶部文字区域到顶部距离
     */
    public int getTextTopOffset() {
        // Measured from the top of the fitted area rather than the display, and the 3 here is raw
        // pixels, not scaled units.
        return (int)(28 * getScale()) + getHeaderRect().height() - 3;
    }
}
