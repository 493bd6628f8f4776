/*
 * Maps each content URI to one SQLite table by its first path segment, then passes query, insert,
 * update and delete straight to the database with the caller's selection. The static URIs stay
 * null until AUTHORITY is set and initUris is called, so that order is needed before any caller
 * uses them. The helper creates all three tables at version 1. An unknown URI gets null from query
 * and insert, and 0 from update and delete.
 */
package com.zendara.gcm.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * The account and message store: the account, messages and keyvalue tables of TableSchemas in the
 * database "message.db", served as content://AUTHORITY/account, /message and /keyvalue.
 * ImSdk.init sets AUTHORITY and calls initUris. An insert answers .../table/id.
 */
public class DbProvider extends ContentProvider {
    /**
     * Read by initUris; the URIs are built from its value at that moment, so a later change does
     * not reach them.
     */
    public static String AUTHORITY = null;
    public static Uri ACCOUNT_URI = null;
    public static Uri MESSAGE_URI = null;
    public static Uri KEYVALUE_URI = null;

    private SQLiteOpenHelper dbHelper = null;

    public static void initUris() {
        ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/account");
        MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/message");
        KEYVALUE_URI = Uri.parse("content://" + AUTHORITY + "/keyvalue");
    }

    @Override
    public boolean onCreate() {
        // Opening is deferred: the helper opens or creates the file only on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new SQLiteOpenHelper(getContext(), "message.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                TableSchemas.AccountTable.createTable(db);
                TableSchemas.MessagesTable.createTable(db);
                TableSchemas.KeyValueTable.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table named by the URI's first path segment; null for any other URI. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String name = segments.isEmpty() ? "" : segments.get(0);
        if ("account".equals(name)) {
            return "account";
        } else if ("message".equals(name)) {
            // The public segment "message" maps to the table "messages".
            return "messages";
        } else if ("keyvalue".equals(name)) {
            return "keyvalue";
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        long id = dbHelper.getWritableDatabase().insert(table, null, values);
        return id > 0 ? Uri.withAppendedPath(uri, String.valueOf(id)) : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        // Returns the number of rows changed; a null selection changes every row of the table.
        return table == null ? 0 : dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
