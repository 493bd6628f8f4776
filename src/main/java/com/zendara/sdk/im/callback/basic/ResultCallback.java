/*
 * Renames JsonResponseHandler's onJsonError as onFailure for subclasses; the exception is passed
 * through unchanged.
 */
package com.zendara.sdk.im.callback.basic;

import android.content.Context;

import com.zendara.sdk.im.handler.result.JsonResponseHandler;

/**
 * A JsonResponseHandler whose failures reach onFailure.
 */
public abstract class ResultCallback extends JsonResponseHandler {
	public ResultCallback(Context context) {
		super(context);
	}

	/**
	 * Receives each exception that onJsonError is given.
	 */
	public abstract void onFailure(Exception e);

	@Override
	public void onJsonError(Exception e) {
		onFailure(e);
	}
}
