/*
 * Works the local message table for the current account. loadPendingMessages reads incoming rows
 * in status 16, and sendUnackedMessages sends their ids to the server through markRead. On a code
 * 0 reply, MessageAckCallback broadcasts the loaded list via ServiceIntents. countSentMessages
 * counts incoming rows in status 8, and markAcknowledged moves status 16 rows to 32. fetchMessages
 * asks the server for messages between two ids; its callback forwards the raw response through
 * ServiceIntents.sendPayload.
 */
package com.zendara.sdk.im.api.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.ServiceIntents;
import com.zendara.sdk.im.callback.basic.JsonCallback;
import com.zendara.sdk.im.callback.basic.ResultCallback;
import com.zendara.sdk.im.error.AuthException;
import com.zendara.sdk.im.error.ImException;
import com.zendara.sdk.im.request.MessageQuery;
import com.zendara.sdk.im.util.UserUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class PendingMessageSender {
    Context context;
    MessageQuery remoteStore;

    /**
     * onResponse and onException are final, so every outcome is first sent out through sendPayload
     * (null for failures) before the subclass hook runs.
     */
    public static abstract class MessageResultCallback extends JsonCallback {
        public abstract void onMessageError(Exception exception);

        public abstract void onMessageResult(int code, String payload, JSONObject response, Bundle extras);

        public MessageResultCallback(Context context) {
            super(context);
        }

        @Override
        public final void onResponse(int code, String payload, JSONObject responseJsonObj, Bundle extras) {
            // A non-zero code and a missing body both send a null payload. The subclass hook is
            // still called with the original values.
            if (code != 0 || responseJsonObj == null) {
                ServiceIntents.sendPayload(context, null);
            } else {
                ServiceIntents.sendPayload(context, responseJsonObj.toString());
            }
            onMessageResult(code, payload, responseJsonObj, extras);
        }

        @Override
        public final void onException(Exception e) {
            ServiceIntents.sendPayload(context, null);
            onMessageError(e);
        }
    }

    /**
     * Keeps the list that was acknowledged, so that a code 0 reply can broadcast it. Failures do
     * nothing.
     */
    class MessageAckCallback extends ResultCallback {
        private ArrayList<Message> messages;

        public MessageAckCallback(Context context, ArrayList<Message> messages) {
            super(context);
            this.messages = messages;
        }

        @Override
        public void onFailure(Exception e) {
        }

        @Override
        public void onResult(int code, String payload, JSONObject responseJsonObj, Bundle extras) {
            if (code == 0) {
                ServiceIntents.sendMessageList(context, this.messages);
            }
        }
    }

    public PendingMessageSender(Context context) {
        this.context = context;
        this.remoteStore = new MessageQuery(this.context);
    }

    /**
     * Requests up to 100 messages between the two ids. Its hooks are empty, so the only effect is
     * the payload broadcast made by MessageResultCallback.
     */
    public void fetchMessages(String minMsgId, String maxMsgId) {
        this.remoteStore.queryMessagesExclusive(minMsgId, maxMsgId, 100, new MessageResultCallback(this.context) {
            @Override
            public void onMessageResult(int code, String payload, JSONObject responseJsonObj, Bundle extras) {
            }

            @Override
            public void onMessageError(Exception e) {
            }
        });
    }

    public int countSentMessages() throws AuthException, ImException {
        String accountId = UserUtils.getAccountId(this.context, null);
        // A null account id fails fast with AuthException before any query runs.
        if (accountId == null) {
            throw new AuthException("Nexa id doesn't exist");
        }
        // Selects incoming rows for this account in status 8, which is the status saveToDb gives
        // when receiveTime is not earlier than serverTime.
        StringBuffer selectStr = new StringBuffer().append("io_type").append("=").append(1).append(" and ").append("msg_to").append("=?").append(" and ").append("msg_status").append("=").append(8);
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(DbProvider.MESSAGE_URI, new String[]{"count(_id)"}, selectStr.toString(), new String[]{accountId}, "");
            int result;
            if (cursor != null) {
                // Reads the single count(_id) column from the first row. A null cursor or an empty
                // result gives 0.
                result = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                return result;
            }
            result = 0;
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void markAcknowledged(ArrayList<Message> messages) {
        if (messages != null) {
            Iterator it = messages.iterator();
            while (it.hasNext()) {
                Message message = (Message) it.next();
                // Messages never saved (rowId -1) are skipped. The update only changes rows still
                // in status 16, so calling it again, or for rows in other statuses, changes
                // nothing.
                if (message.rowId >= 0) {
                    ContentValues values = new ContentValues();
                    values.put("msg_status", Integer.valueOf(32));
                    this.context.getContentResolver().update(DbProvider.MESSAGE_URI, values, "_id=" + message.rowId + " and " + "msg_status" + "=" + 16, null);
                }
            }
        }
    }

    public void sendUnackedMessages() throws AuthException, ImException {
        ArrayList<Message> messages = loadPendingMessages();
        ArrayList<String> unackedList = new ArrayList();
        Iterator it = messages.iterator();
        while (it.hasNext()) {
            Message message = (Message) it.next();
            // Only stored incoming messages with a non-empty id are sent. rowId > 0 excludes
            // unsaved messages (-1) and also row 0.
            if (!TextUtils.isEmpty(message.messageId) && message.incoming && message.rowId > 0) {
                unackedList.add(message.messageId);
            }
        }
        // No request is sent when nothing qualifies. The callback gets the full loaded list,
        // including rows filtered out above.
        if (unackedList.size() > 0) {
            this.remoteStore.markRead(unackedList, new MessageAckCallback(this.context, messages));
        }
    }

    /**
     * Returns an empty list, never null, when no rows match or the cursor is null.
     */
    private ArrayList<Message> loadPendingMessages() throws AuthException, ImException {
        String accountId = UserUtils.getAccountId(this.context, null);
        if (accountId == null) {
            throw new AuthException("Nexa id doesn't exist");
        }
        StringBuffer selectStr = new StringBuffer().append("io_type").append("=").append(1).append(" and ").append("msg_to").append("=?").append(" and ").append("msg_status").append("=").append(16);
        Cursor cursor = null;
        ArrayList<Message> result = new ArrayList();
        try {
            cursor = this.context.getContentResolver().query(DbProvider.MESSAGE_URI, null, selectStr.toString(), new String[]{accountId}, "");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Message message = Message.fromCursor(cursor);
                        if (message != null) {
                            result.add(message);
                        }
                    } while (cursor.moveToNext());
                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
