/*
 * Reports whether the Facebook app package is installed, asking PackageUtils with the application
 * context.
 */
package com.lanvavik.launcher.luckyutil;

import android.content.Context;

import org.interlaken.common.utils.PackageUtils;

public class FacebookInstallChecker {
    public static boolean isFacebookInstalled(Context context) {
        return PackageUtils.isInstalled(context.getApplicationContext(), "com.facebook.katana");
    }
}
