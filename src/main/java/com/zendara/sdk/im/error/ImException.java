/*
 * Checked exception carrying only a message, with no extra fields.
 */
package com.zendara.sdk.im.error;

public class ImException extends Exception {

	public ImException(String message){
		super(message);
	}
}
