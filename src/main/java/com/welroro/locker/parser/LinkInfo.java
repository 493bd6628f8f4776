/*
 * Link entry of the feed. parseFields reads the weight, url and type from JSON and keeps the JSON
 * text. The entry is valid only with a non-empty url.
 */
package com.welroro.locker.parser;

import android.text.TextUtils;

import org.json.JSONObject;

public class LinkInfo extends FeedItem {
    private static final String TAG = LinkInfo.class.getSimpleName();

    public String url = "";

    @Override
    public FeedItem parseJson(JSONObject json) {
        return parseFields(json);
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }

    public LinkInfo parseFields(JSONObject json) {
        try {
            dataWeight = json.optInt("data_weight");
            url = json.optString("url");
            type = json.optInt("type");

            rawJson = json.toString();

            // Uses the server's unqid when present. Otherwise uniqueId comes from
            // org.interlaken.common.c.d.a applied to the JSON text's bytes, as in AdInfo.
            uniqueId = json.optString("unqid");
            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = org.interlaken.common.c.d.a(rawJson.getBytes());
            }
        } catch (Exception | Error e) {
        }
        return this;
    }
}
