package com.lanvavik.libzurich.utils;

import android.os.Build;

public class DeviceUtils {
    /** When the system image was built (ms). */
    public static long getBuildTime() {
        return Build.TIME;
    }
}
