/*
 * Turns a locker link into an action without showing a screen of its own. handleIntent can also be
 * called from elsewhere, and it acts only when the link's authority is user_birthday and the
 * user_id query value is non-empty.
 */
package com.zendara.tools.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendara.tools.locker.ui.NewsLockerActy;

/**
 * Receives the locker:// links (declared in the manifest), hands them to handleIntent and closes.
 */
public class DeepLinkHandler extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(this, getIntent());
        finish();
    }

    public static void handleIntent(Context context, Intent intent) {
        // Any Throwable, including one from a null intent, is caught, so a bad link is ignored.
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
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
