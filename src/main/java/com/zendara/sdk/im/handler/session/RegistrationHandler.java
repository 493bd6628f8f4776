/*
 * Turns a registration response into verified auth cookies. onResponse reads the error fields and
 * settles on a server key, which it stores in the context Bundle as "extra_sid". It then has
 * CookieUtils check the Set-Cookie headers against that key before calling the cookie-aware
 * onResult. Any failure on the way, whether a JSON error or a missing key or cookies, goes to
 * onError instead.
 */
package com.zendara.sdk.im.handler.session;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zendara.sdk.im.error.CertException;
import com.zendara.sdk.im.error.ResponseException;
import com.zendara.sdk.im.request2.ApiResponseHandler;
import com.zendara.sdk.im.util.CookieUtils;
import com.zendara.sdk.im.util.UserUtils;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class RegistrationHandler extends ApiResponseHandler {
	/**
	 * When true, the key comes from the response's data.key; when false, the active account's
	 * stored key is used.
	 */
	private boolean useServerKey = true;
	
	public void setUseServerKey(boolean useServerKey) {
		this.useServerKey = useServerKey;
	}
	
	public RegistrationHandler(Context context) {
		super(context);
	}

	@Override
	public void onResponse(boolean success, VolleyError e,
			JSONObject data, Header[] headers, Bundle context) {
		
		
		if (!success) {
			onError(e);
		} else {
			try {
				// getInt and getString throw when a field is missing, and the catch below turns
				// that into an onError call.
				int errorCode = data.getInt("error_code");
				String errorMsg = data.getString("error_msg");
				String sid = null;
				if (useServerKey) {
					JSONObject result = data.getJSONObject("data");
					sid =  result.getString("key");
					if (TextUtils.isEmpty(sid)) {
						throw new CertException("No cert returned");
					}
					context.putString("extra_sid", sid);
				}
				// sid is null here only when useServerKey is false, because the branch above
				// either sets a non-empty key or throws.
				if (sid == null) {
					// fall back to the key stored for the current account
					sid = UserUtils.getServerKey(this.context);
					context.putString("extra_sid", sid);
				}
				if (TextUtils.isEmpty(sid)) {
					throw new CertException("No cert returned and no cert in local storage");
				}
				Map<String, String> cookies = CookieUtils
						.extractAuthCookies(headers, sid);
				if (cookies == null) {
					throw new ResponseException(
							"no cookie returned in registeration");
				}
				onResult(errorCode, errorMsg, cookies, data, context);
			} catch (Exception e2) {
				onError(e2);
			}
		}
	}

	/**
	 * Left empty because this class's onResponse reports through the cookie-bearing onResult
	 * instead.
	 */
	@Override
	public void onApiResult(int errorCode, String errorMsg, JSONObject data,
			Bundle context) {

	}
	
	public abstract void onResult(int errorCode, String errorMsg,
			Map<String, String> cookies, JSONObject data, Bundle extras);
}
