/*
 * Tells whether an active account is stored and opens the login activity from any kind of context.
 */
package com.zendara.tools.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.tools.locker.ui.LockerLoginActivity;

public class LoginHelper {

    /** Logged in while an active account is stored. */
    public static boolean isLoggedIn(Context context) {
        return AccountInfo.findActive(context) != null;
    }

    /** Opens the app's login screen. */
    public static void requestLogin(Context context) {
        Intent intent = new Intent(context, LockerLoginActivity.class);
        // An activity started from a context that is not an Activity, such as a service or the
        // application, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
