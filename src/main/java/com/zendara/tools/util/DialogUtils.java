package com.zendara.tools.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.provider.Telephony;

import com.zendara.core.app.App;

import java.io.File;

public class DialogUtils {

    /** Shows the dialog unless it is showing or its activity is finishing. */
    public static void show(Dialog dialog) {
        com.zendara.sdk.im.util.DialogUtils.showDialogSafely(dialog);
    }

    /** Dismisses the dialog if it is showing and its activity is not finishing. */
    public static void dismiss(Dialog dialog) {
        com.zendara.sdk.im.util.DialogUtils.dismissDialogSafely(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        dismiss(dialog);
    }

    /** The user's default SMS app, or null when there is none (or before API 19). */
    public static String getPreferredPackage(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return null;
        }
        try {
            return Telephony.Sms.getDefaultSmsPackage(context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A folder for files handed to other apps (the shared image): the app's external cache
     * folder, else its internal one; null when neither can be had.
     */
    public static String getCacheDirPath() {
        Context context = App.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
