package com.zendara.sdk.im.error;

import com.android.volley.AuthFailureError;

/**
 * Thrown from BaseRequest.getHeaders() when session cookie parts are missing or the cookie cannot be
 * composed.
 */
public class ApusException extends AuthFailureError {

    public ApusException(String message) {
        super(message);
    }

}
