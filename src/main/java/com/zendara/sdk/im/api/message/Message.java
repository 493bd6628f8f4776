/*
 * Holds one chat message and moves it between a Parcel, a database Cursor, the message content
 * provider and a server JSON object. fromJson builds an incoming message with the current account
 * as recipient. saveToDb inserts it as an incoming row and records the new row id. existsInDb
 * looks for an incoming row with the same id, sender and recipient. The parcel writer and reader
 * must keep the same field order, and neither of them carries receiveTime.
 */
package com.zendara.sdk.im.api.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.util.UserUtils;

import java.util.List;

import org.json.JSONObject;

public class Message implements Parcelable {
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        public Message createFromParcel(Parcel source) {
            return Message.fromParcel(source);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    /**
     * -1 means the message has not been stored yet. saveToDb sets it from the inserted row's URI.
     */
    public long rowId = -1;
    public long localTime = 0;
    public String messageId = null;
    public long serverTime = 0;
    public String content = null;
    public String to = null;
    public int type = 1;
    public int status = -1;
    public String from = null;
    public boolean incoming = false;
    /**
     * Time the message was received. saveToDb compares it with serverTime to pick the stored
     * status. It is not written to a parcel, so a parcelled copy reads it back as 0.
     */
    public long receiveTime = 0;

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match fromParcel exactly. incoming is written as an int, 1 or 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        int i = 1;
        dest.writeLong(this.rowId);
        dest.writeLong(this.localTime);
        dest.writeString(this.messageId);
        dest.writeLong(this.serverTime);
        dest.writeString(this.content);
        dest.writeString(this.to);
        dest.writeInt(this.type);
        dest.writeString(this.from);
        if (!this.incoming) {
            i = 0;
        }
        dest.writeInt(i);
        dest.writeInt(this.status);
    }

    public static Message fromParcel(Parcel source) {
        Message m = new Message();
        boolean isIncoming = true;
        m.rowId = source.readLong();
        m.localTime = source.readLong();
        m.messageId = source.readString();
        m.serverTime = source.readLong();
        m.content = source.readString();
        m.to = source.readString();
        m.type = source.readInt();
        m.from = source.readString();
        // Any value other than 1 reads as not incoming.
        if (source.readInt() != 1) {
            isIncoming = false;
        }
        m.incoming = isIncoming;
        m.status = source.readInt();
        return m;
    }

    /**
     * Reads the row the cursor is already positioned on. The caller must move it to a row first.
     */
    public static Message fromCursor(Cursor c) {
        if (c == null) {
            return null;
        }
        Message message = new Message();
        boolean isIncoming = true;
        message.rowId = c.getLong(c.getColumnIndex("_id"));
        message.localTime = c.getLong(c.getColumnIndex("msg_localtime"));
        message.messageId = c.getString(c.getColumnIndex("msg_id"));
        message.serverTime = c.getLong(c.getColumnIndex("msg_servertime"));
        message.content = c.getString(c.getColumnIndex("msg_content"));
        message.to = c.getString(c.getColumnIndex("msg_to"));
        message.type = c.getInt(c.getColumnIndex("msg_type"));
        message.from = c.getString(c.getColumnIndex("msg_from"));
        // io_type 1 maps to incoming, which matches the value saveToDb writes.
        if (c.getInt(c.getColumnIndex("io_type")) != 1) {
            isIncoming = false;
        }
        message.incoming = isIncoming;
        message.status = c.getInt(c.getColumnIndex("msg_status"));
        return message;
    }

    /**
     * Always stores the row as incoming with type 1, whatever this.incoming and this.type hold.
     */
    public Uri saveToDb(Context context) {
        ContentValues values = new ContentValues();
        values.put("io_type", Integer.valueOf(1));
        values.put("msg_from", this.from);
        values.put("msg_to", this.to);
        values.put("msg_id", this.messageId);
        values.put("msg_localtime", Long.valueOf(this.localTime));
        values.put("msg_servertime", Long.valueOf(this.serverTime));
        values.put("msg_content", this.content);
        // Status 16 is chosen when receiveTime is earlier than serverTime, otherwise 8. For
        // example, receiveTime 100 and serverTime 120 give 16, and equal times give 8.
        // PendingMessageSender later acknowledges status 16 rows and counts status 8 rows.
        if (this.receiveTime < this.serverTime) {
            values.put("msg_status", Integer.valueOf(16));
        } else {
            values.put("msg_status", Integer.valueOf(8));
        }
        values.put("msg_type", Integer.valueOf(1));
        // receiveTime goes into the separate "servertime" column, while serverTime goes into
        // msg_servertime.
        values.put("servertime", Long.valueOf(this.receiveTime));
        ContentResolver cr = context.getContentResolver();
        Uri result = null;
        Uri uri = cr.insert(DbProvider.MESSAGE_URI, values);
        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            // The row id is parsed from the second path segment. For example, a returned URI whose
            // segments are [x, 42] sets rowId to 42. With fewer than two segments, null is
            // returned and rowId stays unchanged.
            if (segments != null && segments.size() >= 2) {
                result = uri;
                this.rowId = Long.parseLong(segments.get(1));
            }
        }
        return result;
    }

    /**
     * Returns true if any row matches on messageId, incoming flag 1, sender and recipient. All
     * four values are bound as selection arguments.
     */
    public static boolean existsInDb(Context context, Message object) {
        StringBuilder selection = new StringBuilder();
        selection.append("msg_id");
        selection.append("=? and ");
        selection.append("io_type");
        selection.append("=?  and ");
        selection.append("msg_from");
        selection.append("=? and ");
        selection.append("msg_to");
        selection.append("=? ");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbProvider.MESSAGE_URI, null, selection.toString(), new String[]{object.messageId, String.valueOf(1), object.from, object.to}, null);
            boolean exists;
            // A null cursor counts as not found. The finally block closes the cursor on every
            // path.
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
                return exists;
            }
            exists = false;
            return exists;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * getString and getLong throw JSONException when a key is missing, so all four keys are
     * required.
     */
    public static Message fromJson(Context context, JSONObject jsonObj, boolean base64decode, long interlalRecvTime) throws Exception {
        String messageId = jsonObj.getString("messageId");
        String fromId = jsonObj.getString("from");
        String body = jsonObj.getString("message");
        long serverTime = jsonObj.getLong("time");
        Message m = new Message();
        m.incoming = true;
        m.from = fromId;
        m.messageId = messageId;
        // With base64decode set, an empty body leaves content null rather than empty. The decoded
        // bytes become a String in the platform default charset.
        if (base64decode) {
            if (!TextUtils.isEmpty(body)) {
                m.content = new String(Base64.decode(body, 0));
            }
        } else {
            m.content = body;
        }
        m.serverTime = serverTime;
        // localTime is kept in seconds. For example, 12345678 ms becomes 12345.
        m.localTime = System.currentTimeMillis() / 1000;
        // The recipient is the current account id, which can be null.
        m.to = UserUtils.getAccountId(context, null);
        m.localTime = System.currentTimeMillis() / 1000;
        m.receiveTime = interlalRecvTime;
        return m;
    }
}
