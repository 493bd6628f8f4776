package com.zendara.sdk.im.error;

import com.android.volley.AuthFailureError;

/**
 * Thrown when the current account has no session to sign a request with.
 */
public class AuthException extends AuthFailureError {

	public AuthException(String message) {
		super(message);
	}
}
