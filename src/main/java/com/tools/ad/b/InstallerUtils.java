package com.tools.ad.b;

import android.content.Context;

public class InstallerUtils {
    /**
     * Whether this app was installed by the given installer package (e.g. the Play Store).
     */
    public static boolean isInstalledFrom(Context context, String installer) {
        try {
            return installer.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }
}
