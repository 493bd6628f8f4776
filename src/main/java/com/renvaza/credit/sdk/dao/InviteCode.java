/*
 * Decodes an invite code from JSON; fromJson throws when the "code" key is missing.
 */
package com.renvaza.credit.sdk.dao;

import org.json.JSONObject;

public class InviteCode {
	
	public String code = null;
	
	public InviteCode(){}

	public static InviteCode fromJson(JSONObject obj) throws Exception {
		InviteCode mInfo = new InviteCode();
		mInfo.code = obj.getString("code");
		return mInfo;
	}
}
