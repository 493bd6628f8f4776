/*
 * Holds share-related string resource ids, a version label, and the last share id and type as
 * mutable statics that any caller can read or overwrite.
 */
package com.zendara.tools.share;

import android.content.Context;

import com.zendara.tools.locker.R;

public class ShareStrings {

    public static String versionName = "1.5.0";

    public static int shareTipsRes = R.string.share_tips;

    public static int shareMessageRes = R.string.share_message;

    public static int lastShareId;

    public static int lastShareType;

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }
}
