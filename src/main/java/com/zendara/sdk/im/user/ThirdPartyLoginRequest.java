/*
 * Builds a form POST to user/register that signs in with a third-party access token as user type
 * 3, without needing an existing session. getParams gathers the token, client and device ids,
 * source app, locale, mcc, key flag and start-time timestamp. It also adds a 16-character random
 * nonce, stored both as the cr parameter and in the extras.
 */
package com.zendara.sdk.im.user;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.zendara.sdk.im.GlobalProperties;
import com.zendara.sdk.im.ImSdk;
import com.zendara.sdk.im.api.FormRequest;
import com.zendara.sdk.im.request2.ResponseData;
import com.zendara.sdk.im.request2.SuccessListener;
import com.zendara.sdk.im.util.RandomStrings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ThirdPartyLoginRequest extends FormRequest {
	private int utype = 3;
	private String androidId = null;
	private String clientId = null;
	private String accessToken = null;
	private String sourceApp = null;
	/**
	 * Unlike the auth-code request, the default is null; the constructor value is what gets sent
	 * as key_need.
	 */
	private String keyNeeded = null;
	
	/**
	 * Created on first use and then kept, so repeated getParams calls send the same nonce.
	 */
	String nonce = null;

	private ThirdPartyLoginRequest(Context context, int method, String url,
			SuccessListener<ResponseData> successListener, Response.ErrorListener errorListener) {
		super(context, method, url, successListener, errorListener);
	}
	
	public ThirdPartyLoginRequest(Context context, String androidId, String clientId, String accessToken, String sourceApp, String keyNeeded,
			SuccessListener<ResponseData> successListener, Response.ErrorListener errorListener) {
		this(context, Method.POST, GlobalProperties.getInstance(context).getUserHost() + "user/register", successListener,
				errorListener);
		
		this.androidId = androidId;
		this.clientId = clientId;
		this.accessToken = accessToken;
		this.sourceApp = sourceApp;
		this.keyNeeded = keyNeeded;
	}

	@Override
	protected boolean isSessionRequired() {
		return false;
	}
	
	protected String getNonce() {
		if (nonce == null) {
			nonce = RandomStrings.generate(16);
		}

		return nonce;
	}
	
	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("utype", String.valueOf(utype));
		// This key carries the token where the auth-code request sends auth_code; the other keys
		// match it.
		params.put("access_token", accessToken);
		params.put("client_id", clientId);
		params.put("android_id", androidId);
		params.put("source_app", sourceApp);
		
		if (Locale.getDefault() != null) {
			// Example: an English, United States default locale is sent as en_US.
			params.put("lang ", Locale.getDefault().toString());
		}
		
		// ImSdk's config must be available when the parameters are built.
		params.put("mcc", ImSdk.getConfig().getMcc());

		params.put("client_type", "1");

		params.put("key_need", keyNeeded);
		
		params.put("timestamp", String.valueOf(getStartTime()));
		params.put("cr", getNonce());

		// The extras get the same nonce under cr as the form parameter.
		getExtras().putString("cr", getNonce());
		
		return params;
	}
}
