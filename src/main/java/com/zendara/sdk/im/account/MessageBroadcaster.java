/*
 * Turns pushed events into local actions: a sync message triggers a message fetch, a direct
 * message is rebroadcast with its parcel under broadcast_key_extra, and a lost connection marks
 * the active account pending logout before broadcasting.
 */
package com.zendara.sdk.im.account;

import android.content.Context;
import android.os.Bundle;

import com.zendara.sdk.im.BroadcastSender;
import com.zendara.sdk.im.api.account.ImLogoutTask;
import com.zendara.sdk.im.api.message.PendingMessageSender;
import com.zendara.sdk.im.gcm.protocol.message.DirectMessage;
import com.zendara.sdk.im.gcm.protocol.message.SyncMessage;

public class MessageBroadcaster {
    Context context;

    public MessageBroadcaster(Context ctx) {
        this.context = ctx;
    }

    public void onSyncMessage(SyncMessage payload) {
        new PendingMessageSender(this.context).fetchMessages(null, null);
    }

    public void onDirectMessage(DirectMessage msg) {
        Bundle extra = new Bundle();
        extra.putParcelable("broadcast_key_extra", msg);
        BroadcastSender.sendBroadcast(this.context, "com.zendara.msg.onpushmsg", extra);
    }

    public void onConnectionLost(Bundle extra) {
        // The change to status 4 applies only while the active account is still at 1, so a
        // repeated loss does not rewrite it.
        new ImLogoutTask(this.context).setPendingLogout();
        BroadcastSender.sendBroadcast(this.context, "com.zendara.msg.onconnlost", null);
    }

    public void onNewMessage() {
        BroadcastSender.sendBroadcast(this.context, "com.zendara.msg.onnewmsg", null);
    }
}
