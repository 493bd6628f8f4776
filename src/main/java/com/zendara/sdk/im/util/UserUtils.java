/*
 * Reads fields of the active account found by AccountInfo.findActive. The key getters return a
 * field only when the account's status is 1, and null otherwise. requireSupaNo instead throws
 * ImException when there is no account or no supaNo. getAccountId falls back to a caller default.
 */
package com.zendara.sdk.im.util;

import android.content.Context;

import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.error.ImException;

public class UserUtils {
	
	public static String requireSupaNo(Context context, String accountId) throws ImException {
		return requireSupaNo(AccountInfo.findActive(context), accountId);
	}
	
	public static String getServerKey(Context context) {
		return getServerKey(AccountInfo.findActive(context));
	}
	
	/**
	 * Unlike the other readers it ignores status, so an account in any status passes as long as it
	 * has a supaNo.
	 */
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
	
	/**
	 * getServerKey and getCert both return sid; RegistrationHandler uses this value as its
	 * fallback key.
	 */
	public static String getServerKey(AccountInfo current) {		
		String serverKey = null;
		if (current != null && current.status == 1) {
			serverKey = current.sid;
		}
		return serverKey;
	}
	
	public static String getSessionKey(AccountInfo account) {
		String sk = null;
		if (account != null && account.status == 1) {
			sk = account.identity;
		}
		return sk;
	}
	
	public static String getCert(AccountInfo account) {
		String cert = null;
		if (account != null && account.status == 1) {
			cert = account.sid;
		}
		return cert;
	}

	/** The secret the account registered with (the "cr" nonce), which signs its cookies. */
	public static String getExtraSecret(AccountInfo account) {
		String secret = null;
		if (account != null && account.status == 1) {
			secret = account.random;
		}
		return secret;
	}

	/** The current account's user number, or the given default when no account is active. */
	public static String getAccountId(Context context, String defaultId) {
		AccountInfo current = AccountInfo.findActive(context);
		// An active account's supaNo is returned even when null; the default applies only with no
		// account or a status other than 1.
		if (current != null && current.status == 1) {
			return current.supaNo;
		}
		return defaultId;
	}
}
