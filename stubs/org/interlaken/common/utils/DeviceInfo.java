// Stand-in for the maker's common library (org.interlaken): device facts.
package org.interlaken.common.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    public static String getModel(Context context) {
        return Build.MODEL;
    }
}
