/*
 * Fixes the table to "news_locker_share" for every read and write, so all callers share one
 * preferences file through SharedPrefClient and the provider.
 */
package com.zendara.tools.locker.share;

import android.content.Context;

public class SharedPrefStore {
	public static void putLong(Context context, String key, long defValue) {
		SharedPrefClient.putLong(context, key, "news_locker_share", defValue);
	}
	public static long getLong(Context context, String key, long defValue) {
		return SharedPrefClient.getLong(context, key, "news_locker_share", defValue);
	}
	/**
	 * The try catches what escapes the client, such as a failure before its own guarded update;
	 * putLong has no such wrapper.
	 */
	public static void putInteger(Context context, String key, Integer value) {
		try {
			SharedPrefClient.putInteger(context, key, "news_locker_share", value);
		} catch (Exception e) {
		}
	}
	public static int getInt(Context context, String key, int defValue) {
		// Gets are not wrapped, so an exception from the resolver query reaches the caller.
		return SharedPrefClient.getInt(context, key, "news_locker_share", defValue);
	}
	public static void putString(Context context, String key, String defValue) {
		try {
			SharedPrefClient.putString(context, key, "news_locker_share", defValue);
		} catch (Exception e) {
		}
	}
	public static String getString(Context context, String key, String defValue) {
		return SharedPrefClient.getString(context, key, "news_locker_share", defValue);
	}
	public static void putBoolean(Context context, String key, boolean defValue) {
		try {
			SharedPrefClient.putBoolean(context, key, "news_locker_share", defValue);
		} catch (Exception e) {
		}
	}
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return SharedPrefClient.getBoolean(context, key, "news_locker_share", defValue);
	}
}
