/*
 * Wraps one JSON reply from the credit API; parse() copies the status fields out of the wrapped
 * object and hands its "data" member to the subclass's parseData, so the public fields hold their
 * defaults until parse has run.
 */
package com.renvaza.credit.sdk.dao;

import java.util.List;

import org.json.JSONObject;

/**
 * The status return from API
 *
 */
public abstract class ApiResponse<T> {
	
	public int errorCode = 0;
	
	public String errorMsg = null;
	
	public JSONObject json = null;
	
	public String logId = null;
	
	public List<T> data = null;
	
	public ApiResponse(JSONObject o){
		json = o;
	}
	
	/**
	 * A missing or mistyped status field throws at once, leaving any fields read before it already
	 * set and data untouched.
	 */
	public boolean parse() throws Exception {
		JSONObject json = this.json;
		try{
			errorCode = json.getInt("error_code");
			errorMsg = json.getString("error_msg");
			logId = json.getString("log_id");
			data = parseData(json.opt("data"));
			return true;
		}catch(Exception e){
			throw e;
		}
	}

	/**
	 * Receives null when the reply has no "data" key, because opt returns null for a missing key.
	 */
	protected abstract List<T> parseData(Object obj) throws Exception ;
	
}
