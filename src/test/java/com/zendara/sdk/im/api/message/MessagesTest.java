package com.zendara.sdk.im.api.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;

import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.sdk.im.account.MessageBroadcaster;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.gcm.protocol.message.DirectMessage;
import com.zendara.sdk.im.gcm.protocol.message.MessageFactory;
import com.zendara.sdk.im.util.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: messages from msg/receive stored and acknowledged with msg/markmsg; push bundles broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void messagesAreStoredAcknowledgedAndHandedOutOnce() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
        AccountInfo me = ImTestSupport.login(app, "facebook-token-16");

        new PendingMessageSender(app).sendMessage(null, null);
        ImTestSupport.until(app, () -> count(app, "msg_status=32") == 2);
        try (Cursor c = app.getContentResolver().query(DbProvider.MESSAGE_URI, null, null, null, "_id")) {
            c.moveToFirst();
            Message first = Message.fromCursor(c);
            assertEquals("10000", first.from);
            assertEquals(me.supaNo, first.to);
            assertTrue(first.content.startsWith("Welcome!"));
        }
        assertTrue(ImTestSupport.sent(app, "com.zendara.msg.onnewmsg"));

        // Asked again: the acknowledged messages are not handed out again.
        final String lastSync = KeyValueStore.getValue(app, "msg_last_sync_time");
        shadowOf(app).clearBroadcastIntents();
        new PendingMessageSender(app).sendMessage(null, null);
        ImTestSupport.until(app, () -> !lastSync.equals(KeyValueStore.getValue(app, "msg_last_sync_time")));
        assertEquals(2, count(app, null));
        assertTrue(!ImTestSupport.sent(app, "com.zendara.msg.onnewmsg"));

        // A push bundle becomes a direct message that is broadcast inside the app.
        Bundle push = new Bundle();
        push.putString("type", "directmsg");
        push.putString("body", "hello");
        push.putString("to", me.supaNo);
        new MessageBroadcaster(app).onDirectMessage((DirectMessage) MessageFactory.create(push));
        assertTrue(ImTestSupport.sent(app, "com.zendara.msg.onpushmsg"));
    }

    private static int count(Application app, String selection) {
        try (Cursor c = app.getContentResolver().query(DbProvider.MESSAGE_URI, null, selection, null, null)) {
            return c.getCount();
        }
    }
}
