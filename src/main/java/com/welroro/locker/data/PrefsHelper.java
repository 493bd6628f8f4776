/*
 * Static wrappers that read and write single values in one shared preferences file named
 * "default", opened again on each call. Every writer commits with apply(), so readers in this
 * process see the change at once while the disk write finishes in the background.
 */
package com.welroro.locker.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	/**
	 * Every accessor goes through here, so all keys share one file and one namespace.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("default", Context.MODE_MULTI_PROCESS);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static long getLong(Context context, String key, long value) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(key, value);
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	/**
	 * Key string for callers that store the last news request time with getLong and putLong.
	 */
	public static String lastRequestNewsTimeKey = "key_last_request_news_time_on_service";

}
