/*
 * Reads ad placement ids, a timeout and a percentage from the properties file fb_gl_pr.prop, with
 * defaults for missing or invalid keys. One lazily created instance holding the application
 * context is shared through double-checked locking on the volatile field.
 */
package com.lanvavik.launcher.config;

import android.content.Context;
import android.text.TextUtils;

public class AdConfig extends ConfigReader {
    private static volatile AdConfig sInstance;

    /**
     * 单例模式
     *
     * @return AdConfig
     */
    public static AdConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdConfig.class) {
                if (sInstance == null) {
                    sInstance = new AdConfig(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private AdConfig(Context context) {
        super(context, "fb_gl_pr.prop");
    }

    /**
     * Empty values count as missing, so a line like id.booster= falls back to the default.
     */
    private String getStringOrDefault(String key, String defaultVal) {
        String val = getString(key);
        if (!TextUtils.isEmpty(val)) {
            return val;
        }
        return defaultVal;
    }

    public String getBoosterId() {
        return getStringOrDefault("id.booster", "YOUR_BOOSTER_PLACEMENT_ID");
    }

    public String getLuckyId() {
        return getStringOrDefault("id.lucky", "YOUR_LUCKY_PLACEMENT_ID");
    }

    public long getLuckyTimeoutMillis() {
        // For example, 0 becomes 3 and 120 becomes 60, so the result always lies between 3000 and
        // 60000 ms.
        int seconds = getInt("limit.lucky.timeout", 7);
        // [3s - 60s]
        seconds = Math.max(3, Math.min(60, seconds));
        // to millis
        return seconds * 1000L;
    }

    public int getLuckyPercent() {
        int percent = getInt("lucky.pr.rt", 0);
        // Values out of range are reset to 0 rather than clamped, so 150 yields 0, not 100.
        if (percent <0 || percent > 100) {
            percent = 0;
        }
        return percent;
    }

}
