/*
 * Checked exception that MessageQuery and RegistrationSender pass to handlers for rejected input.
 */
package com.zendara.sdk.im.error;

public class InvalidParamException extends Exception {

	public InvalidParamException(String message){
		super(message);
	}
}
