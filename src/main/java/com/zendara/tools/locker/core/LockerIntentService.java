/*
 * Runs as a started, unbound service that, when created, builds a NewsLoader, attaches a listener
 * and asks it to refresh. The service then stops itself after enough feed callbacks have arrived.
 * Feed callbacks are counted in a shared atomic counter. Callers start it through the static start
 * helper, and onBind returns null, so binding is not supported.
 */
package com.zendara.tools.locker.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.toolbox.ImageLoader;
import com.welroro.locker.NewsLoader;
import com.welroro.locker.parser.AdInfo;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 锁屏后台服务
 */
public class LockerIntentService extends Service {
    /**
     * Counts onFeedLoaded callbacks across the service's lifetime; atomic so that no increment is
     * lost if callbacks arrive on different threads.
     */
    private AtomicInteger finishedCount = new AtomicInteger(0);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NewsLoader newsLoader = new NewsLoader(getApplicationContext());
        newsLoader.setListener(new NewsLoader.Listener() {
            @Override
            public void onNewsLoaded(List<NewsInfo> data, List<AdInfo> ads, boolean isLoadMore, int i) {
            }

            @Override
            public void onFeedLoaded(FeedItem feedItem, ImageLoader.ImageContainer images) {
                int count = finishedCount.incrementAndGet();
                // Only the fifth and later feed callbacks stop the service. onNewsLoaded and
                // onNewsCleared never do.
                if (count >= 5) {
                    stopSelf();
                }
            }

            @Override
            public void onNewsCleared() {
            }
        });
        // Called only after the listener is set, so callbacks raised by this load are not lost.
        newsLoader.refresh(0, false);
    }

    public static void start(Context context) {
        // Android calls onCreate only when no instance of the service is running, so repeated
        // calls while it runs do not start a second load.
        context.startService(new Intent(context, LockerIntentService.class));
    }
}
