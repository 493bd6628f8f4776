/*
 * Listens for broadcasts and, only for the login-done action, sets the account-change flag through
 * AccountChangeNotifier; other actions are ignored.
 */
package com.renvaza.credit.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.zendara.user.login.done".equals(intent.getAction())) {
            AccountChangeNotifier.markAccountChanged(context);
        }
    }
}
