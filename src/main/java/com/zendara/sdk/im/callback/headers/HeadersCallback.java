package com.zendara.sdk.im.callback.headers;

import android.content.Context;

import com.zendara.sdk.im.handler.session.SessionHandler;

/**
 * The registration reply handler of the auth-code login (utype 2): ChatRequestSender picks
 * AuthCodeLoginRequest for it.
 */
public abstract class HeadersCallback extends SessionHandler {
	public HeadersCallback(Context context) {
		super(context);
	}
}
