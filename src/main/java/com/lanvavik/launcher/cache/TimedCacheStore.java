package com.lanvavik.launcher.cache;

/**
 * Process-wide cache of strings that expire after their own time to live.
 */
public class TimedCacheStore extends ExpiringWeakCache<String> {
    private static final TimedCacheStore instance = new TimedCacheStore();

    public static TimedCacheStore getInstance() {
        return instance;
    }
}
