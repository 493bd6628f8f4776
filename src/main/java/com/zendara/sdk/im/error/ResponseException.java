/*
 * Checked exception carrying only a message, with no extra fields.
 */
package com.zendara.sdk.im.error;

public class ResponseException extends Exception {
	public ResponseException(String message){
		super(message);
	}
	
}
