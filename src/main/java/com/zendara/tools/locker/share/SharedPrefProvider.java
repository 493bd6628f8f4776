/*
 * Serves SharedPrefClient's URIs from private SharedPreferences files. Paths are read as action,
 * type and table segments, and a missing or empty table becomes "default". query answers get
 * requests with a one-column "value" cursor, update commits put requests synchronously, and delete
 * clears a whole file or one key.
 */
package com.zendara.tools.locker.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class SharedPrefProvider extends ContentProvider {
	static final Uri putUri = Uri.parse("content://com.zendara.tools.locker.utils.sharepref/put");
	static final Uri getUri = Uri.parse("content://com.zendara.tools.locker.utils.sharepref/get");

	static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Maps the type segment to the code that the switches in query and update branch on; an
	 * unknown type ends either method early.
	 */
	static final HashMap<String, Integer> typeCodes = new HashMap<String, Integer>();
	static {
		uriMatcher.addURI("com.zendara.tools.locker.utils.sharepref", "put", 100);
		uriMatcher.addURI("com.zendara.tools.locker.utils.sharepref", "get", 101);
		typeCodes.put("string", 202);
		typeCodes.put("integer", 201);
		typeCodes.put("long", 200);
		typeCodes.put("boolean", 203);
	}

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		// Here the path is clear/<table>, so the table is segment 1, not segment 2 as in query and
		// update; any other first segment changes nothing but still returns 0.
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 2) {
			return -1;
		}
		String tableName = segments.get(1);
		if ("clear".equals(segments.get(0))) {
			SharedPreferences.Editor edit = getContext().getSharedPreferences(tableName, Context.MODE_PRIVATE).edit();
			if (arg1 == null) {
				edit.clear();
			} else {
				edit.remove(arg1);
			}
			edit.commit();
		}
		return 0;
	}

	@Override
	public String getType(Uri arg0) {
		return null;
	}

	@Override
	public Uri insert(Uri arg0, ContentValues arg1) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	// The key is passed as selection and the default value as sortOrder.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 2) {
			return result;
		}
		String action = segments.get(0);
		if (typeCodes.get(segments.get(1)) == null) {
			return result;
		}
		if (selection == null) {
			return result;
		}
		String tableName = segments.size() >= 3 ? segments.get(2) : null;
		if (TextUtils.isEmpty(tableName)) {
			tableName = "default";
		}
		SharedPreferences pref = getContext().getSharedPreferences(tableName, Context.MODE_PRIVATE);
		if (pref == null) {
			return result;
		}
		result = new MatrixCursor(new String[] { "value" });
		int code = typeCodes.get(segments.get(1));
		// A non-get action still returns the empty cursor, which the client treats as no row and
		// answers with its default.
		if ("get".equals(action)) {
			switch (code) {
			// The default arrives as a string and is parsed back to the requested type; booleans
			// go back as text, matching the client's getString read.
			case 200:
				((MatrixCursor) result)
						.addRow(new Object[] { pref.getLong(selection, Long.valueOf(sortOrder)) });
				break;
			case 201:
				((MatrixCursor) result).addRow(new Object[] { pref.getInt(selection, Integer.valueOf(sortOrder)) });
				break;
			case 202:
				((MatrixCursor) result).addRow(new Object[] { pref.getString(selection, sortOrder) });
				break;
			case 203:
				((MatrixCursor) result)
						.addRow(new Object[] { String.valueOf(pref.getBoolean(selection, Boolean.valueOf(sortOrder))) });
				break;
			default:
				return result;
			}
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 2) {
			return -1;
		}
		String action = segments.get(0);
		if (typeCodes.get(segments.get(1)) == null) {
			return -2;
		}
		// The last key of the values is the one written.
		String key = null;
		// Each client put sends exactly one pair, so this picks that key.
		for (String keyx : values.keySet()) {
			key = keyx;
		}
		if (key == null) {
			return -3;
		}
		String tableName = segments.size() >= 3 ? segments.get(2) : null;
		if (TextUtils.isEmpty(tableName)) {
			tableName = "default";
		}
		SharedPreferences pref = getContext().getSharedPreferences(tableName, Context.MODE_PRIVATE);
		if (pref == null) {
			return -4;
		}
		SharedPreferences.Editor edit = pref.edit();
		int code = typeCodes.get(segments.get(1));

		// Example: put/long/news_locker_share with {k=7} gives code 200, putLong(k, 7) and a
		// commit; a non-put action writes nothing and still returns 0.
		if ("put".equals(action)) {
			switch (code) {
			case 200:
				edit.putLong(key, values.getAsLong(key));
				break;
			case 201:
				edit.putInt(key, values.getAsInteger(key));
				break;
			case 202:
				edit.putString(key, values.getAsString(key));
				break;
			case 203:
				edit.putBoolean(key, values.getAsBoolean(key));
				break;
			default:
				return 0;
			}
			edit.commit();
		}
		return 0;
	}
}
