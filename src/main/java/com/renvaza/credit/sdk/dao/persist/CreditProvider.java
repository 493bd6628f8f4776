/*
 * Serves the task_list and behavior tables through a content provider. Each URI is matched to a
 * table code, and query, insert, delete and update act on that table through the helper's writable
 * database. A behavior query first returns rows with _stat 2 and an old or future cstamp to _stat
 * 0. Exceptions and unmatched URIs are swallowed: query and insert then give null, while delete
 * and update give -1.
 */
package com.renvaza.credit.sdk.dao.persist;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CreditProvider extends ContentProvider {

    public static final Uri TASK_URI = Uri.parse("content://com.renvaza.credit/task");
    public static final Uri RECORD_URI = Uri.parse("content://com.renvaza.credit/behavior");

    public static final UriMatcher uriMatcher;
    private static final int TASK_CODE = 100;
    private static final int BEHAVIOR_CODE = 101;

    static {
        // The root code is -1, the same value match() returns for an unmatched URI, so neither can
        // reach a table case.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("com.renvaza.credit", "task", TASK_CODE);
        uriMatcher.addURI("com.renvaza.credit", "behavior", BEHAVIOR_CODE);
    }

    private SQLiteOpenHelper dbHelper = null;

    public CreditProvider() {
        super();
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database itself is opened on the first
        // getWritableDatabase call.
        dbHelper = new CreditDatabaseHelper(getContext());
        return true;
    }

    /**
     * Resets behaviors in state 2 back to state 0 when their cstamp is more than
     * five minutes old or lies in the future.
     */
    private void resetExpiredBehaviors(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        long now = System.currentTimeMillis();
        cv.put("_stat", 0);
        // With now = 1,000,000 ms the clause becomes _stat=2 and (cstamp<=700000 or
        // cstamp>1000000); without the parentheses AND would bind tighter, and any row with a
        // future cstamp would be reset whatever its state.
        StringBuilder where = new StringBuilder()
            .append("cstamp")
            .append("<=")
            .append(now - 5 * 60 * 1000)       // clear the behaviors whose time has past more than 5 mins
            .append(" or ")
            .append("cstamp")
            .append(">")
            .append(now);
        where = new StringBuilder()
            .append("_stat").append("=").append(2)
            .append(" and")
            .append(" (").append(where).append(")");
        db.update("behavior", cv, where.toString(), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A writable handle is needed because the behavior branch updates rows before reading
        // them.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Cursor ret = null;
            switch (uriMatcher.match(uri)) {
                case TASK_CODE:
                    // The projection argument is not passed here, so task queries return every
                    // column.
                    ret = db.query("task_list", null, selection, selectionArgs, null, null, sortOrder);
                    break;
                case BEHAVIOR_CODE:
                    // This must run before the query so the returned cursor already shows the
                    // released rows.
                    resetExpiredBehaviors(db);

                    ret = db.query("behavior", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                default: break;
            }
            if (ret == null) {
                return null;
            }
            return ret;
        }
        catch (Exception e) {
            // Any SQLite error becomes null instead of reaching the caller.
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            long rid = -1;
            switch (uriMatcher.match(uri)) {
                case TASK_CODE:
                    rid = db.insert("task_list", null, values);
                    break;
                case BEHAVIOR_CODE:
                    rid = db.insert("behavior", null, values);
                    break;
                default: break;
            }
            // db.insert returns -1 on failure and AUTOINCREMENT ids start at 1, so a positive id
            // means a stored row; id 7 on the task URI yields that URI with /7 appended.
            if (rid > 0) {
                ret = Uri.withAppendedPath(uri, String.valueOf(rid));
            }
        }
        catch (Exception e) {
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A starting value of -1 separates an unmatched URI or an exception from a real delete of
        // zero rows.
        int ret = -1;
        try {
            switch (uriMatcher.match(uri)) {
                case TASK_CODE:
                    ret = db.delete("task_list", selection, selectionArgs);
                    break;
                case BEHAVIOR_CODE:
                    ret = db.delete("behavior", selection, selectionArgs);
                    break;
                default: break;
            }
        }
        catch (Exception e) {
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // As in delete, -1 marks an unmatched URI or an exception rather than zero updated rows.
        int ret = -1;
        try {
            switch (uriMatcher.match(uri)) {
                case TASK_CODE:
                    ret = db.update("task_list", values, selection, selectionArgs);
                    break;
                case BEHAVIOR_CODE:
                    ret = db.update("behavior", values, selection, selectionArgs);
                    break;
                default: break;
            }
        }
        catch (Exception e) {
        }
        return ret;
    }

}
