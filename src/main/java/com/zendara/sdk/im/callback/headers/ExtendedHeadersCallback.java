package com.zendara.sdk.im.callback.headers;

import android.content.Context;

import com.zendara.sdk.im.handler.session.PlainJsonHandler;

/**
 * The registration reply handler of the access-token login (utype 3): ChatRequestSender picks
 * ThirdPartyLoginRequest for it.
 */
public abstract class ExtendedHeadersCallback extends PlainJsonHandler {
	public ExtendedHeadersCallback(Context context) {
		super(context);
	}
}
