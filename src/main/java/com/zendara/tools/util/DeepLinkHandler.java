package com.zendara.tools.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zendara.tools.locker.ui.NewsLockerActy;

public class DeepLinkHandler {

    public static void handleIntent(Context context, Intent intent) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                // The authority, including any port, must match exactly.
                String host = uri.getAuthority();
                if ("locker".equals(scheme)) {
                    if ("user_birthday".equals(host)) {
                        String userId = uri.getQueryParameter("user_id");
                        if (!TextUtils.isEmpty(userId)) {
                            NewsLockerActy.startWithBirthday(context, userId);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }
}
