package com.zendara.sdk.im.api.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.content.Intent;
import android.os.Looper;

import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.util.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sync push fetches messages from msg/receive, stored and acknowledged with msg/markmsg; a direct push broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void pushedMessagesAreFetchedStoredAcknowledgedAndBroadcast() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
        AccountInfo me = ImTestSupport.login(app, "facebook-token-16");

        // A sync push makes the SDK fetch its messages (msg/receive).
        push(app, "sync", null);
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
        push(app, "sync", null);
        ImTestSupport.until(app, () -> !lastSync.equals(KeyValueStore.getValue(app, "msg_last_sync_time")));
        assertEquals(2, count(app, null));
        assertTrue(!ImTestSupport.sent(app, "com.zendara.msg.onnewmsg"));

        // A direct push is broadcast inside the app.
        push(app, "directmsg", "hello");
        assertTrue(ImTestSupport.sent(app, "com.zendara.msg.onpushmsg"));
    }

    /** Sends a message as Google's push service does: its data as the extras of its broadcast to this app. */
    private static void push(Application app, String type, String body) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("type", type).putExtra("body", body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(Application app, String selection) {
        try (Cursor c = app.getContentResolver().query(DbProvider.MESSAGE_URI, null, selection, null, null)) {
            return c.getCount();
        }
    }
}
