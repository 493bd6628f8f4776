package com.zendara.sdk.im.error;

import com.android.volley.a_2;

/**
 * Thrown from BaseRequest.h() when session cookie parts are missing or the cookie cannot be
 * composed.
 */
public class ApusException extends a_2 {

    public ApusException(String message) {
        super(message);
    }

}
