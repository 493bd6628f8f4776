package com.zendara.tools.util;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendara.fw.util.BitFlags;

/**
 * Lets a full-screen activity draw behind the system bars.
 */
public class WindowUtils {
    /** The window draws under a transparent status bar. */
    public static final int FLAG_STATUS_BAR = 1;
    /** The window draws under a transparent navigation bar. */
    public static final int FLAG_NAVIGATION_BAR = 2;
    /** The root view is padded so its content stays clear of the bars. */
    public static final int FLAG_FIT_ROOT = 4;

    public static void setupSystemBars(Window window, View root, int flags) {
        if (window == null) {
            return;
        }
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (BitFlags.hasFlag(flags, FLAG_STATUS_BAR)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (BitFlags.hasFlag(flags, FLAG_NAVIGATION_BAR)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(Color.TRANSPARENT);
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(visibility);
        if (root != null && BitFlags.hasFlag(flags, FLAG_FIT_ROOT)) {
            root.setFitsSystemWindows(true);
            root.requestApplyInsets();
        }
    }
}
