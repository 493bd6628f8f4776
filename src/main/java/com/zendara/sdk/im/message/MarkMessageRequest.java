/*
 * Builds a session-bound POST to the message host's msg/markmsg endpoint carrying a list of
 * message ids. The constructor copies the ids and reads the version code. getRawBody turns them
 * into a JSON body with the base request's start time as timestamp, and gzip is named as the body
 * encoding.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkMessageRequest extends BaseRequest2 {
	/**
	 * Holds the SDK version code, not a separate id, and is sent as a string.
	 */
	private int appId = 0;
	private ArrayList<String> messageIds = new ArrayList<String>();
	
	public MarkMessageRequest(Context context, List<String> messageIds, SuccessListener<ResponseData> successListener,
			Response.ErrorListener errorListener) {
		
		super(context, Method.POST, GlobalProperties.getInstance(context).getMessageHost() + "msg/markmsg",
				successListener, errorListener);
		this.appId = SdkInfo.VersionInfo.getVersionCode();
		// The ids are copied, so later changes to the caller's list do not alter the body; a null
		// list throws here.
		this.messageIds.addAll(messageIds);
	}
	
	@Override
	protected String getBodyEncoding() {
		return "gzip";
	}

	@Override
	public byte[] getRawBody() {
		JSONObject body = new JSONObject();
		
		try {
			body.put("appId", String.valueOf(appId));
			
			JSONArray jsonIds = new JSONArray();
			
			for (String messageId : messageIds) {
				jsonIds.put(messageId);
			}
			
			body.put("messageIds", jsonIds);
			
			body.put("timestamp", getStartTime());
		} catch (JSONException e) {

		}

		// Example: ids a and b with version code 12 give appId "12", messageIds ["a","b"] and the
		// start time as timestamp.
		String content = body.toString();
		byte[] bytes = null;

		try {
			bytes = content.getBytes(getCharset());
		} catch (Exception e) {

		}

		// If charset encoding fails, the body falls back to an empty JSON object in the default
		// charset.
		return bytes == null ? "{}".getBytes() : bytes;
	}
	
	@Override
	protected boolean needsSession() {
		return true;
	}
}
