// Stand-in for the maker's common library (org.interlaken): the referrer store as seen at start:
// get(ctx, def) is the stored install referrer (or def); init(ctx) makes this install's own id
// (util.ClientIdHelper) once.
package org.interlaken.common.prefs;

import android.content.Context;

import org.interlaken.common.util.ClientIdHelper;

public class ReferrerPrefs {
    public static String get(Context context, String def) {
        return org.interlaken.common.utils.ReferrerPrefs.getString(context,
                org.interlaken.common.utils.ReferrerPrefs.KEY_REFERRER, def);
    }

    public static void init(Context context) {
        ClientIdHelper.getClientId(context);
    }
}
