/*
 * Turns raw Volley outcomes into API results by registering itself as the listener of
 * BaseResultHandler's success and error listeners, so both arrive in onResponse. A failure goes
 * straight to onError. A success is read for error_code and error_msg, may send a session event,
 * and refreshes the active account's session from response cookies that carry a newer server time.
 * Only then does it reach the subclass's onApiResult.
 */
package com.zendara.sdk.im.request2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zendara.sdk.im.ServiceIntents;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.util.CookieUtils;
import com.zendara.sdk.im.util.UserUtils;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class ApiResponseHandler extends BaseResultHandler implements ResponseListener {
	public ApiResponseHandler(Context context) {
		super(context);
		
		// Without this the inherited listeners would drop every response.
		setListener(this);
	}
	
	public Context getContext() {
		return context;
	}
	
	@Override
	public void onResponse(boolean success, VolleyError error, JSONObject result,
			Header[] headers, Bundle extras) {
		int errorCode = -1;
		String errorMsg = null;
		
		if (!success) {
			onError(error);
		} else {
			try {
				// A body without error_code or error_msg throws JSONException and is handled as an
				// error.
				errorCode = result.getInt("error_code");
				errorMsg = result.getString("error_msg");
				
				// Code 40006 sends event 2 unless the extras mark the request as having used an
				// obsolete cookie; null extras throw here and end in onError.
				if (errorCode == 40006 && !extras.getBoolean("status_key_use_obsolete_cookie")) {
					ServiceIntents.sendEvent(context, 2, extras);
				}
				
				String accountKey = UserUtils.getServerKey(context);
				
				if (!TextUtils.isEmpty(accountKey)) {
					Map<String, String> cookies = CookieUtils.extractAuthCookies(headers, accountKey);
					
					if (cookies != null) {
						String cookieProm = cookies.get("servertime");
						// A missing or non-numeric servertime stays -1, which never beats a stored
						// time of -1 or more; example: cookie 1700 over stored 1600 updates the
						// session with that value and the psu cookie.
						long cookieTime = -1;
						
						try {
							cookieTime = Long.parseLong(cookieProm);
						} catch (Exception e) {
							
						}
						
						AccountInfo info = AccountInfo.findActive(context);
						
						if (info != null) {
							if (cookieTime > info.serverTime) {
								info.updateSession(context, cookieProm, cookies.get("psu"));
							}
						}
					}
				}
				
				// Any exception, including one thrown by the subclass's onApiResult, is caught
				// below and passed to onError.
				onApiResult(errorCode, errorMsg, result, extras);
			} catch (Exception e) {
				onError(e);
			}
		}
	}
	
	public abstract void onApiResult(int errorCode, String errorMessage, JSONObject result, Bundle extras);
	
}
