// Stand-in for the maker's common library (org.interlaken): this install's own id, a random
// UUID (32 hex digits) made on first use and kept in the referrer store (utils.ReferrerPrefs).
// It is not the server-issued client id ("cid") of the activation report.
package org.interlaken.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import org.interlaken.common.utils.ReferrerPrefs;

public class ClientIdHelper {
    public static synchronized String getClientId(Context context) {
        String id = ReferrerPrefs.getString(context, ReferrerPrefs.KEY_LOCAL_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            ReferrerPrefs.putString(context, ReferrerPrefs.KEY_LOCAL_ID, id);
        }
        return id;
    }
}
