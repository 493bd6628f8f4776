/*
 * Starts GatewayService in the caller's own package through an explicit component, each intent
 * tagged with an event_type int. sendEvent takes any type and optional extras, sendPayload uses
 * type 3 with a JSON string, and sendMessageList uses type 5 with a parcelable list, both under
 * the payload key.
 */
package com.zendara.sdk.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendara.gcm.component.GatewayService;
import com.zendara.sdk.im.api.message.Message;

import java.util.ArrayList;

public class ServiceIntents {
    public static void sendEvent(Context context, int eventType, Bundle extra) {
        ComponentName comp = new ComponentName(context.getPackageName(), GatewayService.class.getName());
        Intent intent = new Intent();
        intent.putExtra("event_type", eventType);
        if (extra != null) {
            // Extras go in after event_type, so a bundle with its own event_type key replaces the
            // given type.
            intent.putExtras(extra);
        }
        context.startService(intent.setComponent(comp));
    }

    public static void sendPayload(Context context, String json) {
        ComponentName comp = new ComponentName(context.getPackageName(), GatewayService.class.getName());
        Intent intent = new Intent();
        intent.putExtra("event_type", 3);
        intent.putExtra("payload", json);
        context.startService(intent.setComponent(comp));
    }

    public static void sendMessageList(Context context, ArrayList<Message> msgList) {
        ComponentName comp = new ComponentName(context.getPackageName(), GatewayService.class.getName());
        Intent intent = new Intent();
        intent.putExtra("event_type", 5);
        intent.putParcelableArrayListExtra("payload", msgList);
        context.startService(intent.setComponent(comp));
    }
}
