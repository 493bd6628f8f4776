package com.lanvavik.libzurich.utils;

import org.json.JSONObject;

public class JsonUtils {
    /** The value of key as a string, or def when the key is missing or null. */
    public static String optString(JSONObject json, String key, String def) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    /** The value of key as a long, or def when it is missing or not a number. */
    public static long getLong(JSONObject json, String key, long def) {
        if (json == null) {
            return def;
        }
        return json.optLong(key, def);
    }
}
