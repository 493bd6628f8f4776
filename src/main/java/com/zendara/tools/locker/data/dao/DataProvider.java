/*
 * Exposes three SQLite tables (news, favorite and category) through a content provider whose URIs
 * under one authority map to table names via a UriMatcher. Every query, insert, delete and update
 * resolves its table with getTableName, holds the shared static lock, and opens the database
 * through a static LockerDbHelper created on first use. Writes run inside a transaction and then
 * notify the content resolver, so cursors that query registered on the same URI hear about the
 * change. onCreate does no work, so the helper is first built on the first data call.
 */
package com.zendara.tools.locker.data.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.welroro.locker.data.db.LockerDbHelper;

public class DataProvider extends ContentProvider {

	/**
	 * Single monitor shared by all four data methods, so reads and writes are serialized across
	 * every provider instance in the process.
	 */
	static final Object lock = new Object();
	public static final Uri newsUri = Uri.parse("content://com.zendara.tools.locker.provider/news");
	public static final Uri favoriteUri = Uri.parse("content://com.zendara.tools.locker.provider/favorite");
	public static final Uri categoryUri = Uri.parse("content://com.zendara.tools.locker.provider/category");

	/**
	 * Static and built on first use by getDbHelper, so one helper backs every call.
	 */
	private static LockerDbHelper dbHelper;
	private static final UriMatcher uriMatcher;
	static {
		// Codes 0, 1 and 2 are reused by getType and getTableName; a URI with an extra segment,
		// such as .../news/5, gets NO_MATCH and throws there.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.zendara.tools.locker.provider", "news", 0);
		uriMatcher.addURI("com.zendara.tools.locker.provider", "favorite", 1);
		uriMatcher.addURI("com.zendara.tools.locker.provider", "category", 2);
	}

	/**
	 * Not synchronized itself; the four data methods call it only while holding lock.
	 */
	public LockerDbHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new LockerDbHelper(getContext());
		}
		return dbHelper;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 *
	 * @return 查询到的数据，或者返回null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		synchronized (lock) {
			Cursor cursor = null;
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			// getTableName runs outside the try, so an unknown URI throws IllegalArgumentException
			// instead of returning null.
			qb.setTables(getTableName(uri));
			try {
				cursor = qb.query(getDbHelper().getReadableDatabase(), projection, selection, selectionArgs, null, null,
						sortOrder);
				// Lets notifyChange from the write methods on the same URI reach observers of this
				// cursor.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			} catch (Exception e) {
				// Any query failure yields null rather than an exception.
				cursor = null;
			}
			return cursor;
		}
	}

	@Override
	public String getType(Uri uri) {
		// Only directory types exist, because no single-row URI is matched.
		switch (uriMatcher.match(uri)) {
		case 0:
			return "vnd.android.cursor.dir/vnd.carrier.tools.locker.news";
		case 1:
			return "vnd.android.cursor.dir/vnd.carrier.tools.locker.favorite";
		case 2:
			return "vnd.android.cursor.dir/vnd.carrier.tools.locker.category";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		synchronized (lock) {
			String table = getTableName(uri);
			long rowID = 0 ;
			SQLiteDatabase db = null;
			try {
				db = getDbHelper().getWritableDatabase();
				db.beginTransaction();
				// With CONFLICT_IGNORE, a row that breaks a constraint is skipped and -1 is
				// returned.
				rowID = db.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
				db.setTransactionSuccessful();
			} catch (Exception exc) {
			} finally {
				if (db != null) {
					// Commits only if setTransactionSuccessful was reached; otherwise rolls back.
					db.endTransaction();
				}
			}
			Uri _uri = null;
			// rowID stays 0 if the insert threw and is -1 on a skipped conflict, and both return
			// null without notifying; a new row 7 on newsUri returns .../news/7.
			if (rowID > 0) {
				_uri = ContentUris.withAppendedId(uri, rowID);
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return _uri;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		synchronized (lock) {
			SQLiteDatabase db = null;
			int count = 0;
			String table = getTableName(uri);
			try {
				db = getDbHelper().getWritableDatabase();
				db.beginTransaction();
				count = db.delete(table, selection, selectionArgs);
				db.setTransactionSuccessful();
			} catch (Exception exec) {
				// Rethrown after finally rolls back, so callers see the error and no change is
				// notified.
				throw exec;
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
			// Sent even when count is 0.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		synchronized (lock) {
			SQLiteDatabase db = null;
			int count = 0;
			String table = getTableName(uri);
			try {
				db = getDbHelper().getWritableDatabase();
				db.beginTransaction();
				count = db.update(table, values, selection, selectionArgs);
				db.setTransactionSuccessful();
			} catch (Exception exec) {
				// Same rollback-then-rethrow path as delete.
				throw exec;
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

	private String getTableName(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 0:
			return "news";
		case 1:
			return "favorite";
		case 2:
			return "category";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
