/*
 * Holds a user's credit figures decoded from a JSON reply, plus static helpers that keep one
 * cached credit value in shared preferences under a fixed key.
 */
package com.renvaza.credit.sdk.dao;

import android.content.Context;

import com.zendara.tools.locker.share.SharedPrefStore;

import org.json.JSONObject;

public class CreditInfo {

	public int credit = 0;
	
	/**
	 * Stays -1 until fromJson fills it.
	 */
	public int totalCredit = -1;
	
	public int inviteStatus = 0;
	
	private static final String COLUMN_CREDIT = "credit_k_t";
	
	public CreditInfo(){
		
	}
	
	/**
	 * "total_credit" is the only required key and throws when absent, while a missing credit or
	 * invite_status becomes 0.
	 */
	public static CreditInfo fromJson(JSONObject obj) throws Exception {
		CreditInfo mInfo = new CreditInfo();
		mInfo.credit = obj.optInt("credit");
		mInfo.totalCredit = obj.getInt("total_credit");
		mInfo.inviteStatus = obj.optInt("invite_status");
		return mInfo;
	}
	
	/**
	 * Returns 0 when nothing has been cached yet.
	 */
	public static int getCachedCredit(Context context) {
		return SharedPrefStore.getInt(context, COLUMN_CREDIT, 0);
	}
	
	public static void setCachedCredit(Context context, int credit) {
		SharedPrefStore.putInteger(context, COLUMN_CREDIT, credit);
	}
}
