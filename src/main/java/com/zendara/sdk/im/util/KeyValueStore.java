/*
 * Reads and writes string values by key through the DbProvider KEYVALUE_URI content provider,
 * using columns "key" and "value". getValue returns the first matching row's value. It returns
 * null for no row, no cursor or any exception. putValue inserts a row and reports true only when
 * the provider returns a URI.
 */
package com.zendara.sdk.im.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zendara.gcm.component.DbProvider;

public class KeyValueStore {
	public static int noValue = -1;
	
	public static String getValue(Context context, String key) {
		String value = null;
		try{
		Cursor c = context.getContentResolver().query(
				DbProvider.KEYVALUE_URI, null, "key=?", new String[] { key }, null);
		if (c == null) {
			return value;
		}
		if (c.moveToFirst()) {
			value = c.getString(c.getColumnIndex("value"));
		}
		c.close();
		} catch (Exception e) {
			value = null;
		}
		return value;
	}
	
	public static boolean putValue(Context context, String key, String value) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			Uri u = context.getContentResolver().insert(
					DbProvider.KEYVALUE_URI, values);
			if (u != null) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
