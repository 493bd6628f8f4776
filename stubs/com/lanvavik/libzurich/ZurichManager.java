// Stand-in for the offer SDK (libzurich): the offer service is not rebuilt, so it has no offers.
// A request completes at once with an empty result, which is cached per (code, group, flag) for
// TTL_MS; refreshResult does the same on a background thread and its Future yields 1 (done).
// Only a test may hand it offers, by setting ZurichManager.testFill.
package com.lanvavik.libzurich;

import android.content.Context;
import android.util.Log;

import com.lanvavik.libzurich.b.b.a_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.interlaken.common.thread.TaskExecutor;

public class ZurichManager {
    private static final String TAG = "ZurichManager";
    private static final long TTL_MS = 30 * 60 * 1000L;
    private static ZurichManager instance;

    /** Test hook: the offers that a request hands out while set; null (the default) = none. */
    public static volatile List<ZurichAppItem> testFill;

    /** Client IP to report instead of the real one (from the "fake.ip" setting). */
    public volatile String clientIp;

    private final Map<String, ZurichResult> cache = new HashMap<String, ZurichResult>();

    public static synchronized ZurichManager getInstance(Context context) {
        if (instance == null) {
            instance = new ZurichManager();
        }
        return instance;
    }

    /** Asks for fresh items (none here) and caches them. */
    public ZurichResult requestResult(int code, int group, int flag) {
        ZurichResult result = new ZurichResult();
        result.fetchTime = System.currentTimeMillis();
        result.ttl = TTL_MS;
        if (testFill != null) {
            result.items.addAll(testFill);
        }
        synchronized (cache) {
            cache.put(code + "_" + group + "_" + flag, result);
        }
        return result;
    }

    /** The cached items; an empty, expired result when nothing was fetched yet. */
    public ZurichResult getCachedResult(int code, int group, int flag) {
        ZurichResult cached;
        synchronized (cache) {
            cached = cache.get(code + "_" + group + "_" + flag);
        }
        ZurichResult result = new ZurichResult();
        if (cached != null) {
            result.items.addAll(cached.items);
            result.fetchTime = cached.fetchTime;
            result.ttl = cached.ttl;
        }
        result.cached = true;
        return result;
    }

    /** Refreshes the cache in the background; the Future yields 1 when done. */
    public Future<Integer> refreshResult(final int code, final int group, final int flag) {
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() {
                requestResult(code, group, flag);
                return 1;
            }
        });
        TaskExecutor.getInstance().execute(task);
        return task;
    }

    /** Reports that an offered app was installed; without a service, it is only logged. */
    public void reportInstall(a_2 stat) {
        Log.i(TAG, "install " + stat.a + " id=" + stat.g + " type=" + stat.b + " scene=" + stat.c
                + " position=" + stat.d + " label=" + stat.e + " cachedAt=" + stat.f);
    }
}
