/*
 * Caches values under string keys through weak references, each with an expiry capped at three
 * days. An entry vanishes when the collector reclaims its value or when its time runs out. Every
 * get and put first sweeps out timed-out keys under the shared lock, so refs and expiries change
 * together.
 */
package com.lanvavik.launcher.cache;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpiringWeakCache<T> {
    protected HashMap<String, WeakReference<T>> refs = new HashMap<String, WeakReference<T>>();
    protected HashMap<String, Long> expiries = new HashMap<String, Long>();
    protected final static long TTL_MAX = 259200000L; // 3 days
    protected final byte[] lock = new byte[0];

    public T get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (lock) {
            evictExpired();
            WeakReference<T> ref = refs.get(key);
            // A key whose value was collected keeps its map entries and yields null until it
            // expires.
            return ref == null ? null : ref.get();
        }
    }

    public void put(String key, T adItem, long ttl) {
        // Empty keys and negative ttl are ignored, and a ttl of 0 expires as soon as the clock
        // moves on. A ttl of 5 days is clamped to TTL_MAX, so the entry expires 3 days from now.
        if (TextUtils.isEmpty(key) || ttl < 0) {
            return;
        }

        synchronized (lock) {
            evictExpired();
            refs.put(key, new WeakReference<T>(adItem));
            final long expiry = System.currentTimeMillis() + Math.min(TTL_MAX, ttl);
            expiries.put(key, expiry);
        }
    }

    protected void evictExpired() {
        final long curr = System.currentTimeMillis();
        ArrayList<String> timedOutIds = new ArrayList<String>();
        for (Map.Entry<String, Long> entry : expiries.entrySet()) {
            String id = entry.getKey();
            long expiry = entry.getValue();
            // expired, or expiry lies further ahead than the allowed maximum
            if (curr > expiry || (expiry - curr) > TTL_MAX) {
                timedOutIds.add(id);
            }
        }

        for (String id : timedOutIds) {
            refs.remove(id);
            expiries.remove(id);
        }
    }
}
