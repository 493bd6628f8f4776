/*
 * Common interface for push messages; getType returns the numeric kind that MessageFactory
 * switches on.
 */
package com.zendara.sdk.im.gcm.protocol.message;

public interface Message {

    public int getType();
}
