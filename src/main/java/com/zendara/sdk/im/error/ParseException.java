/*
 * Checked exception carrying only a message, with no extra fields.
 */
package com.zendara.sdk.im.error;

public class ParseException extends Exception {
	public ParseException(String message){
		super(message);
	}
	
}
