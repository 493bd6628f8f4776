/*
 * Sends an app-local broadcast: the intent carries the given action, is limited to the caller's
 * own package, and gets extras only when non-null.
 */
package com.zendara.sdk.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastSender {
    public static void sendBroadcast(Context context, String action, Bundle extra) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        if (extra != null) {
            intent.putExtras(extra);
        }
        context.sendBroadcast(intent);
    }
}
