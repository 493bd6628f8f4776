// Stand-in for the maker's common library (org.interlaken): package facts from the PackageManager.
package org.interlaken.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {
    public static boolean isInstalled(Context context, String pkg) {
        return info(context, pkg) != null;
    }

    /** Version code of this app; -1 when unknown. */
    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /** -1 when the package is not installed. */
    public static int getVersionCode(Context context, String pkg) {
        PackageInfo info = info(context, pkg);
        return info == null ? -1 : info.versionCode;
    }

    public static String getVersionName(Context context, String pkg) {
        PackageInfo info = info(context, pkg);
        return info == null ? null : info.versionName;
    }

    /** First install time in ms; -1 when the package is not installed. */
    public static long getInstallTime(Context context, String pkg) {
        PackageInfo info = info(context, pkg);
        return info == null ? -1 : info.firstInstallTime;
    }

    /** Last update time in ms; -1 when the package is not installed. */
    public static long getUpdateTime(Context context, String pkg) {
        PackageInfo info = info(context, pkg);
        return info == null ? -1 : info.lastUpdateTime;
    }

    private static PackageInfo info(Context context, String pkg) {
        if (context == null || pkg == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
