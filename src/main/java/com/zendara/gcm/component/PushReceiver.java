package com.zendara.gcm.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendara.sdk.im.account.MessageBroadcaster;
import com.zendara.sdk.im.gcm.protocol.message.DirectMessage;
import com.zendara.sdk.im.gcm.protocol.message.Message;
import com.zendara.sdk.im.gcm.protocol.message.MessageFactory;
import com.zendara.sdk.im.gcm.protocol.message.SyncMessage;

/**
 * Receives the push service's messages (com.google.android.c2dm.intent.RECEIVE): a sync message
 * makes the SDK fetch its messages, a direct message is broadcast inside the app.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Message message = MessageFactory.create(intent.getExtras());
        if (message instanceof SyncMessage) {
            new MessageBroadcaster(context).onSyncMessage((SyncMessage) message);
        } else if (message instanceof DirectMessage) {
            new MessageBroadcaster(context).onDirectMessage((DirectMessage) message);
        }
    }
}
