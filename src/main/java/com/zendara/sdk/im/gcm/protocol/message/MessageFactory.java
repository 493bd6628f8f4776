/*
 * Builds a typed push message from a received extras Bundle, using its "type" string to choose
 * SyncMessage or DirectMessage.
 */
package com.zendara.sdk.im.gcm.protocol.message;

import android.os.Bundle;

public class MessageFactory {

    public static Message create(Bundle extras) {
        Message message = null;
        // The message gets its own copy of the key mappings, so later puts or removes on the
        // caller's Bundle do not reach it.
        Bundle rawExtras = new Bundle();
        rawExtras.putAll(extras);
        
        int type = MessageTypes.MessageTypeParser.parseType(rawExtras.getString("type"));
        String body = rawExtras.getString("body");
        
        String to = rawExtras.getString("to");
        
        switch (type) {
        case 1:
            SyncMessage syncMessage = new SyncMessage();
            syncMessage.setExtras(rawExtras);
            syncMessage.setBody(body);
            message = syncMessage;
            break;
        case 2:
            DirectMessage directMessage = new DirectMessage();
            directMessage.setExtras(rawExtras);
            directMessage.setBody(body);
            message = directMessage;
        // Any other type, including -1 for an unknown or missing "type", leaves message null.
        default:
        }
        return message;
    }
}
