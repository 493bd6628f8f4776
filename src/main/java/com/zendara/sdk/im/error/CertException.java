package com.zendara.sdk.im.error;

import com.android.volley.a_2;

/**
 * Thrown from BaseRequest.h() when a caller-supplied session lacks its extra sid or secret.
 */
public class CertException extends a_2 {

    public CertException(String message) {
        super(message);
    }
}
