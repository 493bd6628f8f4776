package com.zendara.gcm.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zendara.sdk.im.BroadcastSender;
import com.zendara.sdk.im.account.MessageBroadcaster;
import com.zendara.sdk.im.api.message.Message;
import com.zendara.sdk.im.api.message.PendingMessageSender;
import com.zendara.sdk.im.api.sync.PendingAccountSender;
import com.zendara.sdk.im.util.KeyValueStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the SDK's events (ServiceIntents), told apart by the int extra "event_type":
 * 2 a request met server error 40006 (session invalid), with that request's extras;
 * 3 the reply of msg/receive as JSON text in "payload" (null when the request failed);
 * 5 the messages msg/markmsg acknowledged, a Message list in "payload";
 * 7 the account was logged out.
 */
public class GatewayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra("event_type", -1)) {
                case 2:
                    new MessageBroadcaster(this).onConnectionLost(intent.getExtras());
                    break;
                case 3:
                    storeMessages(intent.getStringExtra("payload"));
                    break;
                case 5:
                    new PendingMessageSender(this).markAcknowledged(intent.<Message>getParcelableArrayListExtra("payload"));
                    break;
                case 7:
                    // The logged-out account's connection is unbound, and the app hears of it.
                    new PendingAccountSender(this).syncPendingAccounts();
                    BroadcastSender.sendBroadcast(this, "com.zendara.user.logout", null);
                    break;
                default:
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Stores the messages of a msg/receive reply ({"error_code":0, "data":[message, ...]}) that are
     * not stored yet, then acknowledges the unacknowledged ones. Messages dated after the last
     * sync are stored as new (status 16), older ones as seen (8).
     */
    private void storeMessages(String payload) {
        if (payload == null) {
            return;
        }
        String last = KeyValueStore.getValue(this, "msg_last_sync_time");
        long lastSync = !TextUtils.isEmpty(last) && TextUtils.isDigitsOnly(last) ? Long.parseLong(last) : -1L;
        int added = 0;
        try {
            JSONObject reply = new JSONObject(payload);
            JSONArray list = reply.optJSONArray("data");
            if (reply.optInt("error_code", -1) != 0 || list == null) {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                try {
                    Message message = Message.fromJson(this, list.getJSONObject(i), true, lastSync);
                    if (!Message.existsInDb(this, message) && message.saveToDb(this) != null) {
                        added++;
                    }
                } catch (Exception e) {
                    Log.w("GatewayService", "Could not store message " + i, e);
                }
            }
            KeyValueStore.putValue(this, "msg_last_sync_time", String.valueOf(System.currentTimeMillis()));
            if (added > 0) {
                new MessageBroadcaster(this).onNewMessage();
            }
            new PendingMessageSender(this).sendUnackedMessages();
        } catch (Exception e) {
            Log.w("GatewayService", "Could not process receive reply", e);
        }
    }
}
