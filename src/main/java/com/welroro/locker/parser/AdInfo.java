/*
 * Ad entry of the feed. parseFields copies the weight, ad id, platform, ad type and feed type from
 * JSON, keeps the JSON text, and sets uniqueId from org.interlaken.common.c.d.a applied to that
 * text's bytes. An exception or Error along the way is caught, and the partly filled object is
 * still returned.
 */
package com.welroro.locker.parser;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdInfo extends FeedItem {
    private static final String TAG = AdInfo.class.getSimpleName();

    public String adId;

    public String adPlatform = "";
    public int adType = 0;
    /**
     * These static counters are shared by all instances; nothing in this class updates them.
     */
    public static volatile int sLoadCount = 0;
    public static volatile int sShowCount;

    @Override
    public FeedItem parseJson(JSONObject json) {
        return parseFields(json);
    }

    @Override
    public boolean isValid() {
        // A missing ad_id key yields an empty string from optString, so the ad counts as invalid.
        return !TextUtils.isEmpty(adId);
    }

    public AdInfo parseFields(JSONObject json) {
        try {
            dataWeight = json.optInt("data_weight");
            adId = json.optString("ad_id");
            adPlatform = json.optString("ad_plat");
            adType = json.optInt("ad_type");
            type = json.optInt("type");

            rawJson = json.toString();

            uniqueId = org.interlaken.common.c.d.a(rawJson.getBytes());
        } catch (Exception | Error e) {
        }
        return this;
    }
}
