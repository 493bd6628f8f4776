package com.tools.ad.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class PackageUtils {
    /** -1 when the package is not installed. */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getInfo(context.getPackageManager(), packageName, 0);
        return info == null ? -1 : info.versionCode;
    }

    /** First install time in ms; -1 when the package is not installed. */
    public static long getPackageInstallTime(PackageManager pm, String packageName) {
        PackageInfo info = getInfo(pm, packageName, 0);
        return info == null ? -1 : info.firstInstallTime;
    }

    /** Last update time in ms; -1 when the package is not installed. */
    public static long getPackageUpdateTime(Context context, String packageName) {
        PackageInfo info = getInfo(context.getPackageManager(), packageName, 0);
        return info == null ? -1 : info.lastUpdateTime;
    }

    /** SHA-1 of the package's first signing certificate; null when there is none. */
    @SuppressWarnings("deprecation")
    public static byte[] getPackageSignature(Context context, String packageName) {
        PackageInfo info = getInfo(context.getPackageManager(), packageName, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        Signature signature = info.signatures[0];
        try {
            return MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    private static PackageInfo getInfo(PackageManager pm, String packageName, int flags) {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }
}
