/*
 * Concrete base for session-signed JSON calls that always takes credentials from the active
 * account and compresses bodies with the shared requestEncoding. Each 200 response is parsed into
 * a ResponseData holding a JSONObject and the headers, then delivered with the request's extras
 * Bundle. Because the class is its own SuccessListener, deliverResponse goes through onSuccess, so
 * a subclass can override onSuccess to act before or instead of the caller's listener.
 */
package com.zendara.sdk.im.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.zendara.sdk.im.request.ContentEncoding;
import com.zendara.sdk.im.request2.ResponseData;
import com.zendara.sdk.im.request2.SuccessListener;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest2 extends BaseRequest<ResponseData> implements
		SuccessListener<ResponseData> {


	/**
	 * -1 means not yet taken; getStartTime fills it on the first call and returns that same value
	 * afterwards.
	 */
	protected long startTimeMillis = -1;

	public BaseRequest2(Context context, int method, String url,
			SuccessListener<ResponseData> listener, Response.ErrorListener errorListener) {
		super(context, method, url, listener, errorListener);
	}

	protected long getStartTime() {
		if (startTimeMillis < 0) {
			startTimeMillis = System.currentTimeMillis();
		}
		return startTimeMillis;
	}

	@Override
	protected boolean needsSession() {
		return true;
	}

	@Override
	protected String getSessionId() {
		return null;
	}

	@Override
	protected void deliverResponse(ResponseData response) {
		onSuccess(response, getExtras());
	}

	@Override
	protected String getExtraSid() {
		return null;
	}

	@Override
	protected String getExtraSecret() {
		return null;
	}

	@Override
	protected String getBodyEncoding() {
		return requestEncoding;
	}

	@Override
	protected Map<String, String> getExtraHeaders() {
		return null;
	}

	/**
	 * Any status other than 200, even another 2xx, becomes a ServerError; a 200 is decoded by its
	 * Content-Encoding header if present, then read with getCharset.
	 */
	@Override
	protected Response<ResponseData> parseNetworkResponse(NetworkResponse response) {
		Response<ResponseData> result = null;
		if (response.statusCode == 200) {
			byte[] responseData = response.data;
			if (responseData == null) {
				result = Response.error(new VolleyError(
						"No content in response"));
			} else {
				try {
					String contentEnc = null;
					if (response.headers != null) {
						contentEnc = response.headers.get("Content-Encoding");
					}
					String jsonString;
					if (!TextUtils.isEmpty(contentEnc)) {
						jsonString = new String(ContentEncoding
								.getInstance(response.headers.get("Content-Encoding"))
								.decode(response.data), getCharset());
					} else {
						jsonString = new String(responseData, getCharset());
					}
					// A non-object JSON text, such as a top-level array, or a failed decode throws
					// here and becomes a VolleyError below.
					JSONObject result_body = new JSONObject(jsonString);
					ResponseData ret = new ResponseData();
					ret.body = result_body;
					ret.headers = ResponseData.toHeaders(response.allHeaders);
					// No cache entry is given, matching setShouldCache(false).
					result = Response.success(ret, null);
				} catch (Exception e) {
					result = Response.error(new VolleyError(e));
				}
			}
		} else {
			result = Response.error(new ServerError(response));
		}
		return result;
	}

	@Override
	public void onSuccess(ResponseData response, Bundle extras) {
		// With no listener the parsed response is dropped.
		if (listener != null) {
			listener.onSuccess(response, extras);
		}
	}
}
