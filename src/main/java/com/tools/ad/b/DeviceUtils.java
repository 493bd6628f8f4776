package com.tools.ad.b;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    /**
     * The phone's device id (IMEI/MEID); null when the system does not hand it to this app.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }
}
