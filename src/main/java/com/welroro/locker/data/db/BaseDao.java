/*
 * Base for table accessors that reach their data through the app's ContentResolver rather than a
 * database handle. Subclasses supply only the table URI, and each helper fetches it from
 * getTableUri on every call. The helpers pass their arguments on unchanged and return whatever the
 * resolver returns: a cursor, the new row URI or a count of affected rows.
 */
package com.welroro.locker.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class BaseDao {
	private Context context;

	public BaseDao(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	protected final Cursor query2(String[] projection, 
            String selection,
            String[] selectionArgs,
            String orderBy) {
		return context.getContentResolver().query(getTableUri(), projection, selection, selectionArgs, orderBy);
	}
	
	protected final Uri insert2(ContentValues values) {
		return context.getContentResolver().insert(getTableUri(), values);
	}
	
	protected final int bulkInsert2(ContentValues[] values) {
		return context.getContentResolver().bulkInsert(getTableUri(), values);
	}
	
	protected final int update2(ContentValues values, String whereClause, String[] whereArgs) {
		return context.getContentResolver().update(getTableUri(), values, whereClause, whereArgs);
	}
	
	protected final int delete2(String whereClause, String[] whereArgs) {
		return context.getContentResolver().delete(getTableUri(), whereClause, whereArgs);
	}

	/**
	 * Called on every operation, so a given DAO should return the same URI each time.
	 */
	protected abstract Uri getTableUri();

	/**
	 * Issues the same query as query2, reaching the context through getContext().
	 */
	protected final Cursor queryTable(String[] projection, 
            String selection,
            String[] selectionArgs,
            String orderBy) {
		return getContext().getContentResolver().query(getTableUri(), projection, selection, selectionArgs, orderBy);
	}
	
}
