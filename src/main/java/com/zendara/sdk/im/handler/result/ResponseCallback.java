/*
 * Forwards ApiResponseHandler's result callback to the abstract onResult with identical arguments
 * and routes onError to onCallbackError, leaving subclasses just those two methods to write.
 */
package com.zendara.sdk.im.handler.result;

import android.content.Context;
import android.os.Bundle;

import com.zendara.sdk.im.request2.ApiResponseHandler;

import org.json.JSONObject;

public abstract class ResponseCallback extends ApiResponseHandler {
	
	public ResponseCallback(Context ctx) {
		super(ctx);
	}

	@Override
	public void onApiResult(int errorCode, String errorMsg, JSONObject data,
			Bundle context) {
		onResult(errorCode, errorMsg, data, context);
		
	}
	public abstract void onResult(int errorCode, String errorMsg, JSONObject data,
			Bundle context);
	public abstract void onCallbackError(Exception e);
	@Override
	public void onError(Exception e) {
		onCallbackError(e);
	}
	
}
