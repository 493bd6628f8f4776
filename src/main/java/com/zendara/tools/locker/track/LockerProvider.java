/*
 * Receives counter updates as content-provider inserts and forwards them to StatCounter. The
 * "func" path adds to a stored count and "func_no_add" replaces it. Each insert reads an integer
 * key "k" and a value "v" from the ContentValues. query, getType, delete and update only return
 * null or 0 and change no data.
 */
package com.zendara.tools.locker.track;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class LockerProvider extends ContentProvider {

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Code for the "func" path, whose values go to StatCounter.addCount.
	 */
	private static final int MATCH_APPEND = 1;

	private static final int MATCH_REPLACE = 2;
	static {
		uriMatcher.addURI("com.zendara.tools.locker.trackProvider", "func", MATCH_APPEND);

		// SET: 设置总计数
		uriMatcher.addURI("com.zendara.tools.locker.trackProvider", "func_no_add", MATCH_REPLACE);
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			// Any exception is swallowed, including the one a null values argument would cause,
			// and the insert returns null either way.
			switch (uriMatcher.match(uri)) {
				case MATCH_APPEND:
					Integer i = values.getAsInteger("k");
					Integer v = values.getAsInteger("v");
					// A missing, zero or negative value becomes 1, so k=7 with v=-3 adds 1 to
					// counter 7.
					if (v == null || v <= 0) {
						v = 1;
					}
					// Without a key nothing is recorded.
					if (i != null) {
						StatCounter.addCount(getContext(), i, v);
					}
					break;
				case MATCH_REPLACE:
					Integer i2 = values.getAsInteger("k");
					Integer v2 = values.getAsInteger("v");
					// The same floor applies when replacing, so this path can never set a total
					// below 1: v=0 stores 1.
					if (v2 == null || v2 <= 0) {
						v2 = 1;
					}
					if (i2 != null) {
						StatCounter.setCount(getContext(), i2, v2);
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri != null) {
			uriMatcher.match(uri);
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
