package com.zendara.tools.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Small screen helpers: toasts, dp to pixels, and the actions the update library names.
 */
public class DensityUtils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** Rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return com.lanvavik.launcher.util.DensityUtils.dpToPx(context, dp);
    }

    /**
     * Starts what the action names: a link (anything with a scheme) is opened, any other text is
     * used as an intent action. Nothing happens when no app answers it.
     */
    public static void handleAction(Context context, String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = action.contains(":")
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(action)) : new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
