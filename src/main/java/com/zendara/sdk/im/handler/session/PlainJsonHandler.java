/*
 * Registration handler that adds no behaviour; subclasses still implement the cookie-bearing
 * onResult.
 */
package com.zendara.sdk.im.handler.session;

import android.content.Context;

public abstract class PlainJsonHandler extends RegistrationHandler {

	public PlainJsonHandler(Context context) {
		super(context);
	}

}
