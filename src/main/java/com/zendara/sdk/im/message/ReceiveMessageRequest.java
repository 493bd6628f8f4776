/*
 * Builds a session-bound POST to msg/receive asking for up to limit messages, optionally bounded
 * by minimum and maximum message ids. The constructor stores the bounds and limit and reads the
 * version code. getRawBody serializes them with the base start time as timestamp.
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

public class ReceiveMessageRequest extends BaseRequest2 {
	/**
	 * The default of 100 is always replaced by the constructor argument.
	 */
	private int limit = 100;
	private int appId = 0;
	private String minMsgId = null;
	private String maxMsgId = null;
	
	public ReceiveMessageRequest(Context context, String minMsgId, String maxMsgId, int limit, SuccessListener<ResponseData> successListener,
			Response.ErrorListener errorListener) { 
		super(context, Method.POST, GlobalProperties.getInstance(context).getMessageHost() + "msg/receive",
				successListener, errorListener);
	
		this.maxMsgId = maxMsgId;
		this.minMsgId = minMsgId;
		this.appId = SdkInfo.VersionInfo.getVersionCode();
		this.limit = limit;
	}
	
	@Override
	protected String getBodyEncoding() {
		return "gzip";
	}

	@Override
	public byte[] getRawBody() {
		JSONObject body = new JSONObject();

		try {
			// putOpt skips null values, so a missing bound leaves its key out; example: min "5",
			// max null and limit 20 send only minMsgId, appId, limit and timestamp.
			body.putOpt("minMsgId", minMsgId);
			body.putOpt("maxMsgId", maxMsgId);
			
			body.put("appId", String.valueOf(appId));
			body.put("limit", limit);
			body.put("timestamp", getStartTime());
		} catch (JSONException e) {

		}

		String content = body.toString();
		byte[] bytes = null;

		try {
			bytes = content.getBytes(getCharset());
		} catch (Exception e) {

		}

		// On an encoding failure the body becomes an empty JSON object.
		return bytes == null ? "{}".getBytes() : bytes;
	}
	
	@Override
	protected boolean needsSession() {
		return true;
	}
}
