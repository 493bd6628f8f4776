/*
 * Stores a shared preference flag for an account change: markAccountChanged writes 1 and
 * clearAccountChanged writes 0 under the same key.
 */
package com.renvaza.credit.sdk;

import android.content.Context;

import com.zendara.tools.locker.share.SharedPrefStore;

public class AccountChangeNotifier {
    public static void markAccountChanged(Context context) {
        SharedPrefStore.putInteger(context, "key_account_change", Integer.valueOf(1));
    }

    public static void clearAccountChanged(Context context) {
        SharedPrefStore.putInteger(context, "key_account_change", Integer.valueOf(0));
    }
}
