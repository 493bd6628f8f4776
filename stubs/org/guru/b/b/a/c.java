// Stand-in for the maker's update library: update info, parsed from the upgrade server's JSON
// (format: see org.guru.openapi.UpdateChecker).
package org.guru.b.b.a;

import android.text.TextUtils;

import org.json.JSONObject;

public class c {
    /** How an update found by an automatic check is shown. */
    public enum a_2 {
        DIALOG, NOTIFICATION
    }

    public int versionCode;
    /** Message. */
    public String t;
    /** Title. */
    public String u;
    public String downloadUrl;
    public String imageUrl;
    /** Path of the downloaded image file, or null. */
    public String z;
    public a_2 w;
    private int installedVersionCode;

    public static c parse(JSONObject json, int installedVersionCode) {
        c info = new c();
        info.installedVersionCode = installedVersionCode;
        info.versionCode = json.optInt("version_code");
        info.u = json.optString("title", null);
        info.t = json.optString("message", null);
        info.downloadUrl = json.optString("url", null);
        info.imageUrl = json.optString("image", null);
        info.w = "notification".equals(json.optString("type")) ? a_2.NOTIFICATION : a_2.DIALOG;
        return info;
    }

    /** Whether this offers an update: a newer version than the installed one, with a download. */
    public boolean i() {
        return versionCode > installedVersionCode && !TextUtils.isEmpty(downloadUrl);
    }
}
