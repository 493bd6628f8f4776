/*
 * Relays ApiResponseHandler callbacks: onApiResult hands the error code, message, JSON data and
 * extras straight to onResult, and onError passes the exception to onResultError, both left to
 * subclasses.
 */
package com.zendara.sdk.im.handler.result;

import android.content.Context;
import android.os.Bundle;

import com.zendara.sdk.im.request2.ApiResponseHandler;

import org.json.JSONObject;

public abstract class ResultHandler extends ApiResponseHandler {
	public ResultHandler(Context ctx) {
		super(ctx);
	}
	@Override
	public void onApiResult(int errorCode, String errorMsg, JSONObject data,
			Bundle extras) {
		onResult(errorCode, errorMsg, data, extras);
	}
	
	public abstract void onResult(int errorCode, String errorMsg, JSONObject data,
			Bundle extras);
	public abstract void onResultError(Exception e);
	@Override
	public void onError(Exception e) {
		onResultError(e);
	}
	
}
