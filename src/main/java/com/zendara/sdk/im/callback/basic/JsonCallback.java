/*
 * Adapts ResultHandler's two callbacks to the names that subclasses implement: onResult passes
 * straight to onResponse and onResultError to onException, with nothing added.
 */
package com.zendara.sdk.im.callback.basic;

import android.content.Context;
import android.os.Bundle;

import com.zendara.sdk.im.handler.result.ResultHandler;

import org.json.JSONObject;

/**
 * A ResultHandler that hands the reply to onResponse and any failure to onException.
 */
public abstract class JsonCallback extends ResultHandler {
	public JsonCallback(Context context) {
		super(context);
	}

	public abstract void onResponse(int code, String payload, JSONObject response, Bundle extras);

	public abstract void onException(Exception e);

	@Override
	public void onResult(int errorCode, String errorMsg, JSONObject data, Bundle extras) {
		// The argument order is kept, so errorCode arrives as code and errorMsg as payload.
		onResponse(errorCode, errorMsg, data, extras);
	}

	@Override
	public void onResultError(Exception e) {
		onException(e);
	}
}
