/*
 * Reads slot machine settings from the slot_machine_pr.prop config through ConfigReader, with one
 * instance built on the application context, and replaces empty or negative values with fixed
 * defaults.
 */
package com.lanvavik.launcher.newlucky.slot;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.launcher.config.ConfigReader;

public class SlotConfig extends ConfigReader {

    private static volatile SlotConfig instance;

    private SlotConfig(Context context) {
        super(context, "slot_machine_pr.prop");
    }

    public static SlotConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (SlotConfig.class) {
                if (instance == null) {
                    instance = new SlotConfig(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Null and empty values both fall back to defValue.
     */
    private String getStringOrDefault(String strKey, String defValue) {
        String str = getString(strKey);
        if (TextUtils.isEmpty(str)) {
            return defValue;
        }

        return str;
    }

    public String getResUrl() {
        return getStringOrDefault("res_url", "http://icon.res.example/search/85f2393fa7fd6749cdc21692d4ddf79b.zip");
    }

    public String getResMd5() {
        return getStringOrDefault("res_md5", "207801b57ec51d0ac4fcb37b819df5f6");
    }

    public int getResVersion() {
        int version = getInt("res_version", 1);
        // Only negatives are replaced; 0 is returned as is.
        if (version < 0) {
            version = 1;
        }

        return version;
    }

    public int getAdsIntervalMinutes() {
        int interval = getInt("limit.load.ads.interval.minutes", 180);
        // Negatives become 180; 0 passes through, which makes SlotAdLoader.loadAds fetch on every
        // call.
        if (interval < 0) {
            interval = 180;
        }

        return interval;
    }
}
