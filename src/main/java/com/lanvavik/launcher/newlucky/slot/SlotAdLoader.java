/*
 * Loads one lucky ad for the slot machine screen and reports back through AdCallback. loadAds
 * throttles fetching by a configured interval; when it does fetch, a timeout posted on the shared
 * handler races the loader's ready and no-ad callbacks, and the ready and no-ad paths cancel
 * pending handler work and destroy the loader. A ready ad with a cover bitmap is cached for
 * getCachedAd and hasCachedAd until the next load or clear.
 */
package com.lanvavik.launcher.newlucky.slot;

import android.content.Context;
import android.os.Handler;

import com.lanvavik.launcher.ad.AdItem;
import com.lanvavik.launcher.config.AdConfig;
import com.lanvavik.launcher.lucky.LuckyAdManager;
import com.lanvavik.launcher.lucky.prefs.LuckyPrefs;
import com.lanvavik.launcher.luckyutil.LuckyEventReporter;
import com.lanvavik.launcher.luckyutil.LuckyType;

import org.interlaken.common.net.d;

public class SlotAdLoader {
    /**
     * 默认单例
     */
    private static volatile SlotAdLoader instance;
    private AdItem cachedAd;
    private LuckyAdManager luckyLoader;
    /**
     * Bound to the Looper of the thread that first calls getInstance, so that thread needs one;
     * timeouts and the no-ad delivery run here.
     */
    private Handler handler = new Handler();

    private SlotAdLoader() {
    }

    public static SlotAdLoader getInstance() {
        if (instance == null) {
            synchronized (SlotAdLoader.class) {
                if (instance == null) {
                    instance = new SlotAdLoader();
                }
            }
        }
        return instance;
    }

    public void loadAds(final Context context, final AdCallback callback) {
        cachedAd = null;
        handler.removeCallbacksAndMessages(null);
        // The interval is in minutes; the default of 180 gives 10,800,000 ms, and 0 makes every
        // call fetch.
        long limitTime = SlotConfig.getInstance(context).getAdsIntervalMinutes() * 60000L;
        long lastLoadTime = LuckyPrefs.getLong(context, "key_last_load_ads_time", 0L);
        // A stored time ahead of the clock also forces a fetch, so a clock moved backwards cannot
        // block loading.
        if (System.currentTimeMillis() < lastLoadTime || System.currentTimeMillis() - lastLoadTime >= limitTime) {
            fetchAds(context, callback);
        } else {
            // 如果没到触发刷新时间，则不加载广告，超时回调
            long timeoutMills = AdConfig.getInstance(context).getLuckyTimeoutMillis();
            // Even without a fetch the caller still gets onComplete, after the same timeout a real
            // load would wait for.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (luckyLoader != null) {
                        luckyLoader.destroy();
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }, timeoutMills);
        }
    }

    private void fetchAds(final Context context, final AdCallback callback) {
        LuckyType.LUCKY.getTitle(context);
        long timeoutMills = AdConfig.getInstance(context).getLuckyTimeoutMillis();
        // Cancels any timeout left from an earlier call so only this fetch's timeout is pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (luckyLoader != null) {
                    luckyLoader.destroy();
                }
                if (callback != null) {
                    callback.onComplete();
                }
                LuckyEventReporter.reportEvent(context, 9020);
            }
        }, timeoutMills);
        LuckyType type = LuckyType.LUCKY;
        // The previous loader is destroyed before its reference is replaced by the new one.
        if (luckyLoader != null) {
            luckyLoader.destroy();
        }
        luckyLoader = new LuckyAdManager(context, type, new LuckyAdManager.AdLoadCallback() {
            @Override
            public void onAdReady(AdItem ad) {
                // The ad is passed to onAdLoaded even when it is null or has no cover, but only an
                // ad with a cover bitmap is cached.
                if (ad != null && ad.coverBitmap != null) {
                    cachedAd = ad;
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (luckyLoader != null) {
                    luckyLoader.destroy();
                }
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }

            @Override
            public void onNoAd() {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (luckyLoader != null) {
                    luckyLoader.destroy();
                }
                if (callback != null) {
                    // No-ad results can come on the loader's worker thread; the caller gets
                    // them on this handler's (main) thread, like the timeout.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete();
                        }
                    });
                }
            }
        });
        luckyLoader.source = 2;
        luckyLoader.loadNext();
        // One of two events is reported, chosen by the result of d.a(context).
        if (d.a(context)) {
            LuckyEventReporter.reportEvent(context, 9018);
        } else {
            LuckyEventReporter.reportEvent(context, 9019);
        }
    }

    /**
     * Does nothing until fetchAds has created a loader; afterwards it sets the click callback on
     * the most recent one, even if that loader was destroyed.
     */
    public void runOnLucky(Runnable runnable) {
        if (luckyLoader != null) {
            luckyLoader.setClickCallback(runnable);
        }
    }

    public AdItem getCachedAd() {
        return cachedAd;
    }

    public boolean hasCachedAd() {
        return cachedAd != null;
    }

    /**
     * Cancels pending timeouts, destroys the loader and drops the cache; the loader reference
     * stays, so runOnLucky still reaches it.
     */
    public void clear() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (luckyLoader != null) {
            luckyLoader.destroy();
        }
        cachedAd = null;
    }

    /**
     * onComplete covers timeout, no-ad and throttled loads; onAdLoaded carries the loader's ready
     * result.
     */
    public interface AdCallback {
        void onComplete();

        void onAdLoaded(AdItem ad);
    }
}
