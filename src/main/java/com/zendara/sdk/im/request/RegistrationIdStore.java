/*
 * Reads a previously saved registration id through KeyValueStore; the class holds no state.
 */
package com.zendara.sdk.im.request;

import android.content.Context;

import com.zendara.sdk.im.util.KeyValueStore;

public class RegistrationIdStore {

    public static String getRegistrationId(Context context) {
        return KeyValueStore.getValue(context, "gcm_registration_id");
    }

}
