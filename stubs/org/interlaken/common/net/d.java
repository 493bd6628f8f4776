// Stand-in for the maker's common library (org.interlaken): a(ctx) is "a network is connected",
// b(ctx) is "connected over Wi-Fi".
package org.interlaken.common.net;

import android.content.Context;
import android.net.ConnectivityManager;

public class d {
    public static boolean a(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean b(Context context) {
        return NetworkUtil.getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }
}
