/*
 * Adds nothing to RegistrationHandler; subclasses inherit its key and cookie checks and implement
 * onResult.
 */
package com.zendara.sdk.im.handler.session;

import android.content.Context;

public abstract class SessionHandler extends RegistrationHandler {

	public SessionHandler(Context context) {
		super(context);
	}
}
