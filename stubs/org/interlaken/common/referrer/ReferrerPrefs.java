// Stand-in for the maker's common library (org.interlaken): the install referrer and its source,
// kept in the referrer store of utils.ReferrerPrefs.
package org.interlaken.common.referrer;

import android.content.Context;

public class ReferrerPrefs {
    /** The stored install referrer, or null. */
    public static String getReferrer(Context context) {
        return org.interlaken.common.utils.ReferrerPrefs.getString(context,
                org.interlaken.common.utils.ReferrerPrefs.KEY_REFERRER, null);
    }

    public static void saveReferrer(Context context, String referrer) {
        org.interlaken.common.utils.ReferrerPrefs.putString(context,
                org.interlaken.common.utils.ReferrerPrefs.KEY_REFERRER, referrer);
    }

    /** The source (channel) named by the referrer; read back by utils.ReferrerPrefs.getChannelId. */
    public static void saveSource(Context context, String source) {
        org.interlaken.common.utils.ReferrerPrefs.putString(context,
                org.interlaken.common.utils.ReferrerPrefs.KEY_SOURCE, source);
    }
}
