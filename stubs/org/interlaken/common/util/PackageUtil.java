// Stand-in for the maker's common library (org.interlaken): whether a package is installed.
package org.interlaken.common.util;

import android.content.Context;

import org.interlaken.common.utils.PackageUtils;

public class PackageUtil {
    public static boolean isInstalled(Context context, String pkg) {
        return PackageUtils.isInstalled(context, pkg);
    }
}
