package com.zendara.tools.util;

import android.app.KeyguardManager;
import android.content.Context;

public class SystemUtils {

    /** The system screen lock: 1 when it is secure (PIN, pattern, password), 0 otherwise. */
    public static int getScreenLockType(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardSecure() ? 1 : 0;
    }

    /** 1 when the lock screen can stand in for the system lock (no secure lock set), else 0. */
    public static int getLockMode(Context context) {
        return getScreenLockType(context) == 0 ? 1 : 0;
    }
}
