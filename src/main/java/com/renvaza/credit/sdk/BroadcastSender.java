/*
 * Sends a broadcast with the given action; setPackage limits delivery to receivers in the caller's
 * own package.
 */
package com.renvaza.credit.sdk;

import android.content.Context;
import android.content.Intent;

public class BroadcastSender {
    public static void send(Context context, String action) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
}
