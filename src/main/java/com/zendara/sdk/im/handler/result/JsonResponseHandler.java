/*
 * Adapts ApiResponseHandler callbacks to a simpler pair: an API result goes unchanged to onResult
 * and a failure to onJsonError, so subclasses implement only those two methods.
 */
package com.zendara.sdk.im.handler.result;

import android.content.Context;
import android.os.Bundle;

import com.zendara.sdk.im.request2.ApiResponseHandler;

import org.json.JSONObject;

public abstract class JsonResponseHandler extends ApiResponseHandler {
	public JsonResponseHandler(Context ctx) {
		super(ctx);
	}

	@Override
	public void onApiResult(int errorCode, String errorMsg, JSONObject data,
			Bundle context) {		
		onResult(errorCode, errorMsg, data, context);
	}
	
	@Override
	public void onError(Exception e) {
		onJsonError(e);
	}
	
	public abstract void onResult(int errorCode, String errorMsg, JSONObject data,
			Bundle context);
	public abstract void onJsonError(Exception e) ;
}
