/*
 * Holds a type 1 ("sync") push message's body and extras as set by MessageFactory; unlike
 * DirectMessage it cannot be written to a Parcel.
 */
package com.zendara.sdk.im.gcm.protocol.message;

import android.os.Bundle;

public class SyncMessage implements Message {

    private Bundle extras = null;
    private String body = null;
    String to = null;
    
    @Override
    public int getType() {
        return 1;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
    public void setBody(String body) {
        this.body = body;
    }
}
