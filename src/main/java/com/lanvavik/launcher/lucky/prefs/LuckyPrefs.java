/*
 * Static helpers read and write one private SharedPreferences file. Every call reopens it by name
 * through the application context, so any context a caller passes reaches the same data. Each put
 * saves with apply, and edit hands out a raw editor for changing several keys at once.
 */
package com.lanvavik.launcher.lucky.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lucky game's own preferences file (score, recovery time, sound switch, ad load time).
 */
public class LuckyPrefs {
    private static final String NAME = "lucky_prefs";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context keeps every caller on the same file, whichever
        // Activity or Service context they pass.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply writes to disk in the background, while a read made right after already sees the
        // new value in memory.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static SharedPreferences.Editor edit(Context context) {
        // Nothing is saved until the caller runs apply or commit on the returned editor.
        return prefs(context).edit();
    }
}
