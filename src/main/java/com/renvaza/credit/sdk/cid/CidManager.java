/*
 * Supplies the client id, first from its own preference cache and else from ReferrerPrefs, caching
 * a usable fallback value for later calls. fetchCid answers at once when an id is known; otherwise
 * it sends an active report request and reads the id again once that completes, handing the result
 * to the callback.
 */
package com.renvaza.credit.sdk.cid;

import android.content.Context;
import android.text.TextUtils;

import com.zendara.tools.locker.share.SharedPrefStore;
import com.welroro.locker.settings.HostConfig;

import org.interlaken.common.utils.ReferrerPrefs;
import org.report.active.ActiveRequest;
import org.report.active.ActiveResult;
import org.report.active.ReportParams;

public class CidManager {
    public static String getCid(Context context) {
        String cid = SharedPrefStore.getString(context, "key_cid", null);
        // An empty value or the text NULL in any casing counts as missing, so the cache is
        // bypassed.
        if (!(TextUtils.isEmpty(cid) || cid.toUpperCase().equals("NULL"))) {
            return cid;
        }
        cid = ReferrerPrefs.getClientId(context, null);
        // An unusable fallback is returned as is without caching, so callers can still receive the
        // text NULL.
        if (TextUtils.isEmpty(cid) || cid.toUpperCase().equals("NULL")) {
            return cid;
        }
        SharedPrefStore.putString(context, "key_cid", cid);
        return cid;
    }

    public static void fetchCid(final Context context, final CidCallback callback) {
        String cid = getCid(context);
        // Only an empty id triggers the request; a NULL text id goes straight to the callback.
        if (TextUtils.isEmpty(cid)) {
            new ActiveRequest(context, HostConfig.getInstance(context).getRtUrl(), new ReportParams(context, 210)) {
                @Override
                protected void onResult(ActiveResult.ActiveResponse resp) {
                    // With no callback the request still runs, but the id is not read again.
                    if (callback != null) {
                        String cid = CidManager.getCid(context);
                        if (!TextUtils.isEmpty(cid) && !cid.toUpperCase().equals("NULL")) {
                            SharedPrefStore.putString(context, "key_cid", cid);
                        }
                        callback.onCid(cid);
                    }
                }
            }.execute();
        } else if (callback != null) {
            callback.onCid(cid);
        }
    }

    public interface CidCallback {
        void onCid(String str);
    }
}
