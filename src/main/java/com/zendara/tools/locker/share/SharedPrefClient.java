/*
 * Client side of a cross-process preference store: each typed put or get becomes a
 * content-resolver call on a path of the form put/<type>/<table> or get/<type>/<table>, which
 * SharedPrefProvider maps to a SharedPreferences file. Puts send the key and value in
 * ContentValues and swallow any exception. Gets pass the key as the query selection and the
 * default, as a string, as the sort order; the provider answers with one row whose first column
 * holds the stored or default value, and the client returns the default when no cursor or no row
 * comes back.
 */
package com.zendara.tools.locker.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SharedPrefClient {
    
    /**
     * Despite its name, defValue here is the value stored under key.
     */
    public static void putLong(Context context, String key, String tableName, long defValue) {
        ContentValues values = new ContentValues();
        values.put(key, defValue);
        try {
            context.getContentResolver().update(
                    Uri.parse("content://com.zendara.tools.locker.utils.sharepref/put/long/" + tableName), values,
                    null, null);
        } catch (Exception e) {
        }
    }

    public static long getLong(Context context, String key, String tableName, long defValue) {
        Uri parse = null;
        long result = defValue;
        parse = Uri.parse("content://com.zendara.tools.locker.utils.sharepref/get/long/" + tableName);
        // Only reading the cursor is guarded; an exception from query itself reaches the caller.
        // The finally block closes the cursor even on the early returns.
        Cursor query = context.getContentResolver().query(parse, null, key, null, String.valueOf(defValue));
        try {
            if (query == null || !query.moveToFirst()) {
                return result;
            }
            return query.getLong(0);
        } catch (Exception e) {

        } finally {
            if (query != null)
                query.close();
        }
        return result;
    }
    
    public static void putInteger(Context context, String key, String tableName, Integer defValue) {
        ContentValues values = new ContentValues();
        values.put(key, defValue);
        try {
            context.getContentResolver().update(Uri.parse("content://com.zendara.tools.locker.utils.sharepref/put/integer/"
                    + tableName), values, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Example: getInt(ctx, "count", "t", 5) queries get/integer/t with selection "count" and sort
     * order "5"; the provider answers with pref.getInt("count", 5), so an unset key yields 5
     * either way.
     */
    public static int getInt(Context context, String key, String tableName, int defValue) {
        Uri parse = null;
        int result = defValue;
        parse = Uri.parse("content://com.zendara.tools.locker.utils.sharepref/get/integer/" + tableName);
        Cursor query = context.getContentResolver().query(parse, null, key, null, String.valueOf(defValue));
        try {
            if (query == null || !query.moveToFirst()) {
                return result;
            }
            return query.getInt(0);
        } catch (Exception e) {

        } finally {
            if (query != null)
                query.close();
        }
        return result;
    }
    
    public static void putString(Context context, String key, String tableName, String defValue) {
        ContentValues values = new ContentValues();
        values.put(key, defValue);
        try {
            context.getContentResolver().update(Uri.parse("content://com.zendara.tools.locker.utils.sharepref/put/string/"
                    + tableName), values, null, null);
        } catch (Exception e) {
        }
    }

    public static String getString(Context context, String key, String tableName, String defValue) {
        Uri parse = null;
        String result = defValue;
        parse = Uri.parse("content://com.zendara.tools.locker.utils.sharepref/get/string/" + tableName);
        // The default goes as sort order unchanged, so a null default reaches the provider as
        // null.
        Cursor query = context.getContentResolver().query(parse, null, key, null, defValue);
        try {
            if (query == null || !query.moveToFirst()) {
                return result;
            }
            return query.getString(0);
        } catch (Exception e) {

        } finally {
            if (query != null)
                query.close();
        }
        return result;
    }
    
    public static void putBoolean(Context context, String key, String tableName, boolean defValue) {
        ContentValues values = new ContentValues();
        values.put(key, defValue);
        try {
            context.getContentResolver().update(Uri.parse("content://com.zendara.tools.locker.utils.sharepref/put/boolean/"
                    + tableName), values, null, null);
        } catch (Exception e) {
        }
    }

    public static boolean getBoolean(Context context, String key, String tableName, boolean defValue) {
        Uri parse = null;
        boolean result = defValue;
        parse = Uri.parse("content://com.zendara.tools.locker.utils.sharepref/get/boolean/" + tableName);
        Cursor query = context.getContentResolver().query(parse, null, key, null, String.valueOf(defValue));
        try {
            if (query == null || !query.moveToFirst()) {
                return result;
            }
            // The provider sends booleans as text, so "true" parses to true and anything else to
            // false.
            return Boolean.valueOf(query.getString(0));
        } catch (Exception e) {

        } finally {
            if (query != null)
                query.close();
        }
        return result;
    }
}
