/*
 * Builds a form POST to the user host's user/register endpoint that signs in with an authorization
 * code as user type 2, without needing an existing session. getParams gathers the code, client and
 * device ids, source app, locale, mcc, key flag and timestamp. It also adds a random nonce under
 * cr.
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

public class AuthCodeLoginRequest extends FormRequest {
	private int utype = 2;
	private String androidId = null;
	private String clientId = null;
	private String authCode = null;
	private String sourceApp = null;
	/**
	 * The default "0" is replaced by the constructor argument.
	 */
	private String keyNeeded = "0";
	
	/**
	 * Created on first use and then kept, so every getParams call and the extras share one value.
	 */
	String nonce = null;

	private AuthCodeLoginRequest(Context context, int method, String url,
			SuccessListener<ResponseData> successListener, Response.ErrorListener errorListener) {
		super(context, method, url, successListener, errorListener);
	}
	
	public AuthCodeLoginRequest(Context context, String androidId, String clientId, String authCode, String sourceApp, String keyNeeded,
			SuccessListener<ResponseData> successListener, Response.ErrorListener errorListener) {
		this(context, Method.POST, GlobalProperties.getInstance(context).getUserHost() + "user/register", successListener,
				errorListener);
		
		this.androidId = androidId;
		this.clientId = clientId;
		this.authCode = authCode;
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
		params.put("auth_code", authCode);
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
		
		// The timestamp is the base request's start time, as in the message requests.
		params.put("timestamp", String.valueOf(getStartTime()));
		params.put("cr", getNonce());

		// The same nonce is also stored in the request extras under cr, so it is available there
		// as well as in the form.
		getExtras().putString("cr", getNonce());
		
		return params;
	}
}
