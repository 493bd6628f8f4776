/*
 * Report tagged with a three-number key that records the server's reply in a cache file named
 * after that key. A successful response is written there with a lifetime that the server may set.
 * isThrottled() reads a time value from the same file to decide whether to hold the report back.
 */
package com.lanvavik.libzurich.report;

import android.content.Context;

import com.lanvavik.libzurich.CacheDirs;
import com.lanvavik.libzurich.utils.FileUtils;
import com.lanvavik.libzurich.utils.JsonUtils;

import java.io.File;

import org.json.JSONObject;

public class ThrottledReport extends BaseReport {

    /**
     * Inner class whose three numbers are sent under "4" in the payload and also name the cache
     * file, as "first_second_third", e.g. "1_2_3".
     */
    public class Key {

        public final int first;
        public final int second;
        public final int third;

        public Key(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                json.put("1", first);
                json.put("2", second);
                json.put("3", third);
            } catch (Exception e) {
                // DoNothing
            }
            return json;
        }
    }

    public final Key key;

    public ThrottledReport(Context context, String file, String channel, boolean enabled,
            int first, int second, int third) {
        super(context, file, channel, enabled);
        this.key = new Key(first, second, third);
    }

    @Override
    public boolean isSuccess(JSONObject result) {
        if (super.isSuccess(result)) {
            try {
                // Field "4" of the response is taken as seconds and defaults to 3600, which gives
                // 3600000 ms.
                final long expireT = JsonUtils.getLong(result, "4", 3600L) * 1000L;
                final File cacheFile = new File(CacheDirs.getCacheDir(context),
                        String.format("%d_%d_%d", key.first, key.second, key.third));
                // An exception here makes the method return false even though the base check
                // reported success.
                FileUtils.writeString(cacheFile, result.toString(), expireT);
                return true;
            } catch (Exception e) {
                // DoNothing
            }
        }
        return false;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            json.put("4", key.toJson());
        } catch (Exception e) {
            // DoNothing
        }
        return json;
    }

    @Override
    public boolean isThrottled() {
        // Same file name as the one isSuccess() writes, so the two methods share state only
        // through this file.
        final File cacheFile = new File(CacheDirs.getCacheDir(context),
                String.format("%d_%d_%d", key.first, key.second, key.third));
        long[] props = FileUtils.readProps(cacheFile);
        final long expireT = props[0];
        final long now = System.currentTimeMillis();
        // True only within the minute after the stored time: with expireT at 10:00:00, a call at
        // 10:00:30 returns true, while a call at 09:59 or at 10:02 returns false.
        if (now > expireT && now - expireT < 1 * 60 * 1000) {
            return true;
        }
        return false;
    }
}
