// Stand-in for the maker's common library (org.interlaken): the install-referrer store, kept in
// the shared preferences file "interlaken_referrer" (multi-process mode, as the app runs several
// processes). It holds the raw referrer and its source (written by referrer.ReferrerPrefs), a
// local install id (util.ClientIdHelper) and the client id "cid" that the activation report's
// answer carries (saved by net.ReportPoster).
package org.interlaken.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ReferrerPrefs {
    public static final String KEY_REFERRER = "referrer";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_LOCAL_ID = "local_id";

    @SuppressWarnings("deprecation")
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("interlaken_referrer", Context.MODE_MULTI_PROCESS);
    }

    public static String getString(Context context, String key, String def) {
        String value = prefs(context).getString(key, null);
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /** The client id handed out by the activation report's answer, or def before one came. */
    public static String getClientId(Context context, String def) {
        return getString(context, KEY_CLIENT_ID, def);
    }

    public static void saveClientId(Context context, String cid) {
        putString(context, KEY_CLIENT_ID, cid);
    }

    /** The install channel: the source named by the install referrer, or def without one. */
    public static String getChannelId(Context context, String def) {
        return getString(context, KEY_SOURCE, def);
    }

    /** The client id ("cid" of the activation answer) as sent in the "cnid" field; "" before one came. */
    public static String getCnid(Context context) {
        return getClientId(context, "");
    }
}
