/*
 * Builds a session-bound POST to msg/unbindconn that detaches a push registration id, sending it
 * with the version code, the service name gcm and the platform android. The session identity does
 * not come from the base class: the overridden session hooks return the login token, user id and
 * secret given through the setters. Anything not set before the base class asks for it is returned
 * as null.
 */
package com.zendara.sdk.im.message;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.zendara.sdk.im.GlobalProperties;
import com.zendara.sdk.im.SdkInfo;
import com.zendara.sdk.im.api.BaseRequest2;
import com.zendara.sdk.im.request2.ResponseData;
import com.zendara.sdk.im.request2.SuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindConnectionRequest extends BaseRequest2 {
	private String registrationId = null;
	private int appId = 0;
	private String sp = null;
	private String platform = null;
	String loginToken = null;
	String userId = null;
	String secret = null;

	/**
	 * Takes the endpoint URL directly; the public constructor below supplies the message host and
	 * the fixed values.
	 */
	private UnbindConnectionRequest(Context context, String registrationId, int appId, String sp, String platform, String url,
			SuccessListener<ResponseData> successListener, Response.ErrorListener errorListener) {
		super(context, Method.POST, url, successListener, errorListener);
		
		this.registrationId = registrationId;
		this.appId = appId;
		this.sp = sp;
		this.platform = platform;
	}
	
	public UnbindConnectionRequest(Context context, String registrationId, SuccessListener<ResponseData> successListener,
			Response.ErrorListener errorListener) {
		this(context, registrationId, SdkInfo.VersionInfo.getVersionCode(), "gcm", "android",
				GlobalProperties.getInstance(context).getMessageHost() + "msg/unbindconn",
				successListener, errorListener);
	}
	
	@Override
	protected String getBodyEncoding() {
		return "gzip";
	}

	@Override
	public byte[] getRawBody() {
		JSONObject body = new JSONObject();

		try {
			// JSONObject.put with a null value leaves the key out, so a null registration id is
			// simply absent from the body.
			body.put("registraionId", registrationId);
			body.put("appId", String.valueOf(appId));
			body.put("sp", sp);
			body.put("platform", platform);
			body.put("timestamp", getStartTime());
		} catch (JSONException e) {

		}
		
		String content = body.toString();
		byte[] bytes = null;
		
		try
		{
			bytes = content.getBytes(getCharset());
		}
		catch(Exception e)
		{
			
		}
		
		// On an encoding failure the body becomes an empty JSON object.
		return bytes == null ? "{}".getBytes() : bytes;
	}
	
	@Override
	protected boolean needsSession() {
		return true;
	}
	
	/**
	 * Replaces the base session id with loginToken, which is null until setLoginToken runs.
	 */
	@Override 
	protected String getSessionId() {
		return loginToken;
	}
	
	public void setLoginToken(String token) {
		this.loginToken = token;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * userId and secret likewise replace the base extra sid and secret, and both are null until
	 * set.
	 */
	@Override
	protected String getExtraSid() {
		return userId;
	}
	
	@Override
	protected String getExtraSecret() {
		return secret;
	}
	
	public void setSecret(String secret) {
		this.secret = secret;
	}
}
