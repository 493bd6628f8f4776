/*
 * Carries a type 2 ("directmsg") push message, holding a body, an extras Bundle and a recipient,
 * so it can cross process boundaries as a Parcelable. writeToParcel writes to, body and extras in
 * that order. readFromParcel reads them back in the same order into a fresh instance, and CREATOR
 * uses it to rebuild messages.
 */
package com.zendara.sdk.im.gcm.protocol.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DirectMessage implements Parcelable, Message {

    private Bundle extras = null;
    private String body = null;
    
    private String to = null;
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(to);
        parcel.writeString(body);
        parcel.writeBundle(extras);
    }
    
    /**
     * Returns a new instance instead of filling this one, and its read order must match
     * writeToParcel or every field shifts.
     */
    public Message readFromParcel(Parcel in) {        
        DirectMessage message = new DirectMessage();
        message.to = in.readString();
        message.body = in.readString();
        // Passing this class's loader lets the Bundle unpack any custom Parcelable values it
        // holds.
        message.extras = in.readBundle(DirectMessage.class.getClassLoader());
        return message;
    }
    
    public static final Parcelable.Creator<DirectMessage> CREATOR 
        = new Parcelable.Creator<DirectMessage>() {

            @Override
            public DirectMessage createFromParcel(Parcel source) {
                return (DirectMessage) new DirectMessage().readFromParcel(source);
            }

            @Override
            public DirectMessage[] newArray(int size) {
                return new DirectMessage[size];
            }
        };

    @Override
    public int getType() {
        return 2;
    }
    
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
    
    public void setBody(String body) {
        this.body = body;
    }
}
