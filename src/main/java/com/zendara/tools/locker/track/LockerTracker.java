/*
 * Records numbered events both to the app-events logger and to local counters, by inserting into
 * LockerProvider's content URIs with the event number as key. recordIncrement and recordCount use
 * the "func" path, which adds to the stored count. setCount and recordText use "func_no_add",
 * which replaces it. Exceptions are swallowed in every method except the first logging step of
 * recordIncrement, which runs outside any try block.
 */
package com.zendara.tools.locker.track;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class LockerTracker {
	public static void recordIncrement(Context context, int keyCode) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		logger.logEvent(String.valueOf(keyCode));

		// Delegates the counter update to recordCount with a count of 1.
		recordCount(context, keyCode, 1);
	}

	public static void recordCount(Context context, int keyCode, int count) {
		try {
			ContentValues values = new ContentValues();
			values.put("k", keyCode);
			values.put("v", count);
			// The provider raises v to at least 1 and adds it to the value stored for k.
			context.getApplicationContext().getContentResolver()
					.insert(Uri.parse("content://com.zendara.tools.locker.trackProvider/func"), values);

			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			// This overload passes count as the event's numeric value to sum.
			logger.logEvent(String.valueOf(keyCode), count);
		} catch (Exception e) {
		}
	}

	public static void setCount(Context context, int keyCode, int count) {
		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			// Logging happens before the insert here, so the event is still logged if the insert
			// throws.
			logger.logEvent(String.valueOf(keyCode), count);

			ContentValues values = new ContentValues();
			values.put("k", keyCode);
			values.put("v", count);
			context.getApplicationContext().getContentResolver()
					.insert(Uri.parse("content://com.zendara.tools.locker.trackProvider/func_no_add"), values);
		} catch (Exception e) {
		}
	}

	public static void recordText(Context context, int keyCode, String text) {
		try {
			Bundle bundle = new Bundle();
			// The text is attached as a parameter whose name is the same event number.
			bundle.putString(String.valueOf(keyCode), text);
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			logger.logEvent(String.valueOf(keyCode), bundle);

			ContentValues values = new ContentValues();
			values.put("k", keyCode);
			values.put("v", text);
			context.getApplicationContext().getContentResolver()
					.insert(Uri.parse("content://com.zendara.tools.locker.trackProvider/func_no_add"), values);
		} catch (Exception e) {
		}
	}
}
