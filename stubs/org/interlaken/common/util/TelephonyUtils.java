// Stand-in for the maker's common library (org.interlaken): the mobile country code (MCC), as
// utils.TelephonyUtils.
package org.interlaken.common.util;

import android.content.Context;

public class TelephonyUtils {
    public static String getMcc(Context context) {
        return org.interlaken.common.utils.TelephonyUtils.getMcc(context);
    }
}
