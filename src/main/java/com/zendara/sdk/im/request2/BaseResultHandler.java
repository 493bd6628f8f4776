/*
 * Holds a context and one ResponseListener, and exposes a fixed success listener and error
 * listener to hand to requests. Both forward to that listener's onResponse: the first with the
 * response body, headers and extras, the second with the error and nulls.
 */
package com.zendara.sdk.im.request2;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class BaseResultHandler {
	protected Context context = null;
	/**
	 * Until setListener is called, both listeners drop their results.
	 */
	private ResponseListener listener = null;
	
	public BaseResultHandler(Context context) {
		this.context = context;
	}
	
	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}
	
	private SuccessListener<ResponseData> successListener = new SuccessListener<ResponseData>() {
		@Override
		public void onSuccess(ResponseData response, Bundle extras) {
			if (listener != null) {
				// response must be non-null here, or dereferencing it throws.
				listener.onResponse(true, null, response.body, response.headers, extras);
			}
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (listener != null) {
				// Failures carry null body, headers and extras.
				listener.onResponse(false, error, null, null, null);
			}
		}	
	};
	
	public SuccessListener<ResponseData> getSuccessListener() {
		return successListener;
	}
	
	public Response.ErrorListener getErrorListener() {
		return errorListener;
	}
	
	public abstract void onError(Exception e);
}
