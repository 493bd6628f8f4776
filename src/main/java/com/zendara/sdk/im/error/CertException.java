package com.zendara.sdk.im.error;

import com.android.volley.AuthFailureError;

/**
 * Thrown from BaseRequest.getHeaders() when a caller-supplied session lacks its extra sid or secret.
 */
public class CertException extends AuthFailureError {

    public CertException(String message) {
        super(message);
    }
}
