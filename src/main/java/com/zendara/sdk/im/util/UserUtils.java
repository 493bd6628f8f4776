package com.zendara.sdk.im.util;

import android.content.Context;

import com.zendara.sdk.im.api.account.AccountInfo;
import com.zendara.sdk.im.error.ImException;

public class UserUtils {
	
	public static String requireSupaNo(Context context, String accountId) throws ImException {
		return requireSupaNo(AccountInfo.getCurrent(context), accountId);
	}
	
	public static String getSupaNo(Context context) {
		return getSupaNo(AccountInfo.getCurrent(context));
	}
	
	public static String requireSupaNo(AccountInfo current, String accountId) throws ImException {
		String supaNo = null;
		if (current != null) {
			supaNo = current.supaNo;
		}
		if (supaNo == null) {
			throw new ImException("curren user doesn't have a supa no");
		}
		return supaNo;
	}
	
	public static String getSupaNo(AccountInfo current) {		
		String supaNo = null;
		if (current != null && current.status == 1) {
			supaNo = current.accountId;
		}
		return supaNo;
	}
	
	public static String getSessionKey(AccountInfo account) {
		String sk = null;
		if (account != null && account.status == 1) {
			sk = account.sessionKey;
		}
		return sk;
	}
	
	public static String getCert(AccountInfo account) {
		String cert = null;
		if (account != null && account.status == 1) {
			cert = account.cert;
		}
		return cert;
	}
}
