// Stand-in for the maker's common library (org.interlaken): the mobile country code (MCC).
package org.interlaken.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {
    /** First 3 digits of the network operator, else of the SIM operator; null when unknown. */
    public static String getMcc(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String op = tm.getNetworkOperator();
                if (op == null || op.length() < 3) {
                    op = tm.getSimOperator();
                }
                if (op != null && op.length() >= 3) {
                    return op.substring(0, 3);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
