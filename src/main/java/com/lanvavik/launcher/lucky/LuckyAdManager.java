/*
 * Fetches one ad for a LuckyType and hands it to an AdLoadCallback once the text and any needed
 * images are in. loadNext posts work to a private worker thread, which may pick a Zurich app item
 * or request a Facebook NativeAd whose listener posts back to that thread. showAd then gathers
 * icon and cover URLs into pendingUrls and posts loadImages to the thread that built the manager,
 * where Volley fills a static bitmap cache shared by all instances. The callback, currentAd,
 * destroyed and pendingUrls are shared across these threads, and destroy must be called to quit
 * the worker thread and stop the request queue.
 */
package com.lanvavik.launcher.lucky;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lanvavik.launcher.ad.AdItem;
import com.lanvavik.launcher.cache.TimedCacheStore;
import com.lanvavik.launcher.luckyutil.FacebookInstallChecker;
import com.lanvavik.launcher.luckyutil.LuckyEventReporter;
import com.lanvavik.launcher.luckyutil.LuckyItemLoader;
import com.lanvavik.launcher.luckyutil.LuckyType;
import com.lanvavik.launcher.statslog.EventLogger;
import com.lanvavik.libzurich.ZurichAppItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 加载 Facebook 原生广告或 Zurich 推荐应用，并将数据与图片填充到AdItem中
 */
public class LuckyAdManager {
    /**
     * Runs every loadNext task and every post from the Facebook listener, so ad selection and
     * showAd happen off the main thread.
     */
    HandlerThread workerThread;
    Handler workerHandler;
    LuckyItemLoader itemLoader;
    AdLoadCallback callback;
    Context appContext;
    /**
     * Set by destroy and cleared by loadNext; each posted step checks it first so no callback
     * fires after teardown.
     */
    boolean destroyed;
    /**
     * The item being shown, or null; once set, notifyNoAd stays silent, and showAd, loadImages and
     * onImageLoaded all read it.
     */
    AdItem currentAd;
    /**
     * Bound to the constructing thread's Looper; loadImages and the image responses run there.
     */
    Handler mainHandler;
    /**
     * Held weakly, so the caller must keep its own reference to the runnable or Facebook clicks
     * are only logged.
     */
    WeakReference<Runnable> clickCallbackRef;
    // 统计事件的来源分组（1 或 2），默认 0
    public int source = 0;
    // 采用LruCache缓存，避免出现占用内存过大问题
    public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
            1024 * 1024 * 2) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return bitmapSize(key, value);
        }

        // Counts each entry by its byte size, so the 2 MiB budget is in bytes: a 500x500 ARGB_8888
        // bitmap takes 1,000,000 bytes, and only two such fit before the least recently used one
        // is evicted.
        protected int bitmapSize(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    // 图片加载器
    ImageLoader imageLoader;
    RequestQueue requestQueue;
    /**
     * True while loadImages is still issuing requests; it keeps cache hits, which answer
     * synchronously, from firing onAdReady before every URL is queued.
     */
    private boolean dispatching;
    private String iconUrl;
    private String coverUrl;
    /**
     * URLs still waiting for an image; being a set, an icon and cover with the same URL are
     * fetched once.
     */
    private final HashSet<String> pendingUrls = new HashSet<String>();
    LuckyType luckyType;

    /**
     * Must run on a thread that has a Looper, because mainHandler binds to Looper.myLooper(); the
     * worker thread started here lives until destroy.
     */
    public LuckyAdManager(Context context, LuckyType type, AdLoadCallback listener) {
        appContext = context.getApplicationContext();
        callback = listener;
        luckyType = type;
        workerThread = new HandlerThread("lucky_a_l");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        itemLoader = new LuckyItemLoader(appContext, type);
        mainHandler = new Handler(Looper.myLooper());
        // Creates the Volley queue and loader once per manager; the bitmap cache behind them is
        // shared by all instances.
        getImageLoader(appContext);
    }

    /**
     * 设置广告点击回调任务
     */
    public void setClickCallback(Runnable r) {
        // A null argument leaves any earlier runnable in place.
        if (r != null) {
            clickCallbackRef = new WeakReference<Runnable>(r);
        }
    }

    /**
     * 设置广告加载回调
     */
    public void setCallback(AdLoadCallback r) {
        callback = r;
    }

    /**
     * 启动子线程，按顺序尝试加载广告
     * 1. 尝试加载Zurich中的应用推荐广告
     * 2. 尝试加载FaceBook广告
     */
    public void loadNext() {
        // Reset so a manager can be reused after a finished load; after destroy the null
        // workerHandler below still ends the call.
        destroyed = false;

        if (workerHandler == null) {
            return;
        }

        // Drops any earlier queued load so only the latest request runs on the worker.
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || callback == null) {
                    return;
                }

                if (luckyType == null) {
                    callback.onNoAd();
                    return;
                }

                boolean hasSpecialAd = false;
                if (luckyType.isSpecial()) {
                    hasSpecialAd = loadLibzurichItem();
                }

                // Facebook path: without the Facebook app (event 9017 reported) or without a
                // placement ID from getTitle, the caller gets notifyNoAd; otherwise a NativeAd is
                // requested. For WIND_BELL getTitle gives null, so this branch ends in notifyNoAd.
                if (!hasSpecialAd) {
                    boolean install = FacebookInstallChecker.isFacebookInstalled(appContext);

                    if (!install) {
                        LuckyEventReporter.reportEvent(appContext, 9017);
                    }

                    if (TextUtils.isEmpty(luckyType.getTitle(appContext)) || !install) {
                        notifyNoAd();
                        if (source == 1) {
                            EventLogger.logEvent(appContext, 1872);
                        }
                    } else {
                        requestNativeAd();
                    }
                }
            }

            // Walks the sorted Zurich items and takes the first one not shown in the last 24
            // hours. An item with weight 1.0 or less ends the search with false, so items after it
            // in sort order are never considered.
            private boolean loadLibzurichItem() {
                List<ZurichAppItem> itemList = itemLoader.loadItems(true, true);

                Collections.sort(itemList);

                for (final ZurichAppItem item : itemList) {
                    if (item == null) {
                        continue;
                    }

                    // id + title is the key used with TimedCacheStore; items whose key is empty
                    // are skipped.
                    if (TextUtils.isEmpty(item.id + item.title)) {
                        continue;
                    }

                    // 权重不高于 1.0 时不展示推荐应用
                    if (item.weight <= 1.0) {
                        return false;
                    }

                    // A non-empty entry means this key was shown within the last day.
                    if (!TextUtils.isEmpty(TimedCacheStore.getInstance().get(item.id + item.title))) {
                        continue;
                    }

                    // Marks the key for 86,400,000 ms (24 h) before showing, so the same app is
                    // not picked again until the entry expires.
                    TimedCacheStore.getInstance().put((item.id + item.title), System.currentTimeMillis() + "", 24 * 60 * 60 * 1000);
                    currentAd = new AdItem();
                    currentAd.setCardType(10002);
                    currentAd.adInfo = item;
                    // showAd runs right here on the worker thread; the ready and shown events are
                    // logged without waiting for images.
                    showAd();
                    logAdReady();
                    logAdShown();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 构建Facebook NativeAd对象，并校验广告数据
     */
    public void requestNativeAd() {
        // FB广告加载
        com.facebook.ads.NativeAd nativeAd =
                new com.facebook.ads.NativeAd(appContext, luckyType.getTitle(appContext));
        // Each Facebook callback posts to the worker thread after clearing its queue, so a stale
        // task cannot run after this result.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                logError(adError);
                // After destroy, or once the worker has quit, the error is only logged.
                if (workerThread == null || !workerThread.isAlive() || workerHandler == null) {
                    return;
                }

                workerHandler.removeCallbacksAndMessages(null);
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyNoAd();
                    }
                });
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A null ad is treated like a server error, so it goes through the same logging
                // and no-ad path.
                if (ad == null) {
                    onError(null, com.facebook.ads.AdError.SERVER_ERROR);
                    return;
                }

                try {
                    // The loaded event is counted even when the result is then dropped because the
                    // manager was destroyed or has no callback.
                    logLoaded();

                    if (destroyed) {
                        return;
                    }

                    if (callback == null) {
                        return;
                    }

                    currentAd = new AdItem();
                    currentAd.setCardType(10001);
                    currentAd.nativeAd = (NativeAd) ad;
                    // If the worker is gone, onError is reused; it logs the error and then returns
                    // at its own worker check.
                    if (workerThread == null || !workerThread.isAlive() || workerHandler == null) {
                        onError(null, com.facebook.ads.AdError.INTERNAL_ERROR);
                        return;
                    }

                    workerHandler.removeCallbacksAndMessages(null);
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAd();
                        }
                    });
                } catch (Exception e) {
                    // Any failure while wrapping the ad, such as a failed cast, becomes an
                    // internal error.
                    onError(null, com.facebook.ads.AdError.INTERNAL_ERROR);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                logClick();
                // The click runnable is held weakly; if it has been collected only the click event
                // is logged.
                if (clickCallbackRef == null || clickCallbackRef.get() == null) {
                    return;
                }

                clickCallbackRef.get().run();
            }
        });

        nativeAd.setImpressionListener(new ImpressionListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                logImpression();
            }
        });

        logRequest();

        nativeAd.loadAd();
    }

    /**
     * Runs on the worker thread. Types that need neither icon nor cover get onAdReady at once from
     * that thread; others gather the needed URLs and continue in loadImages on mainHandler's
     * thread. A null currentAd or luckyType gives onNoAd.
     */
    private void showAd() {
        if (destroyed) {
            return;
        }

        if (callback == null) {
            return;
        }

        if (currentAd == null || luckyType == null) {
            callback.onNoAd();
        } else if (!luckyType.isInteractive() && !luckyType.isRewarding()) {
            callback.onAdReady(currentAd);
        } else {
            pendingUrls.clear();
            iconUrl = null;
            coverUrl = null;
            // Card 10001 is a Facebook NativeAd and 10002 a Zurich item, matching what onAdLoaded
            // and loadNext set; a missing Facebook image becomes an empty URL and is not
            // requested.
            if (currentAd.getCardType() == 10001) {
                NativeAd.Image icon = currentAd.nativeAd.getAdIcon();
                iconUrl = icon == null ? "" : icon.getUrl();
                NativeAd.Image cover = currentAd.nativeAd.getAdCoverImage();
                coverUrl = cover == null ? "" : cover.getUrl();
            } else {
                ZurichAppItem td = (ZurichAppItem) currentAd.adInfo;
                iconUrl = td.iconUrl;
                coverUrl = td.coverUrl;
            }

            // 加锁，防止多线程问题
            synchronized (pendingUrls) {
                // Icons are fetched only for interactive types and covers only for rewarding
                // types; CLEAN_TOAST and LUCKY need both.
                if (luckyType.isInteractive() && !TextUtils.isEmpty(iconUrl)) {
                    pendingUrls.add(iconUrl);
                }

                if (luckyType.isRewarding() && !TextUtils.isEmpty(coverUrl)) {
                    pendingUrls.add(coverUrl);
                }
            }

            // Drops any earlier loadImages still queued so only the newest ad's images are
            // fetched.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadImages();
                }
            });
        }
    }

    /**
     * Issues one Volley request per pending URL and fires onAdReady once the set is empty. Errors
     * count as loaded with a null bitmap, so a failed cover still reaches the callback, where
     * NativeAdBinder turns it into no ad.
     */
    private void loadImages() {
        // 若为空，直接判定为No Ad
        if (pendingUrls.isEmpty() || imageLoader == null) {
            if (callback != null) {
                callback.onNoAd();
            }
            return;
        }

        // Iterates a copy because responses may remove entries from pendingUrls during the loop.
        ArrayList<String> copyList = new ArrayList<String>();
        copyList.addAll(pendingUrls);
        dispatching = true;
        for (final String url : copyList) {
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onImageLoaded(url, null);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley first answers with immediate=true and no bitmap when it must go to
                    // the network; the real response comes later, so this one is ignored.
                    if (immediate && bitmap == null) {
                        return;
                    }
                    onImageLoaded(url, bitmap);
                }
            });
        }

        // Cleared before the check below, which covers the case where every URL was a cache hit:
        // icon and cover both cached give two immediate responses that empty the set while
        // checkAllLoaded is blocked, and this is then the only onAdReady.
        dispatching = false;
        // 图片来源于缓存
        if (pendingUrls.isEmpty() && callback != null) {
            callback.onAdReady(currentAd);
        }
    }

    /**
     * Records one finished URL: the bitmap goes to the icon or cover slot by matching URL, and
     * when icon and cover share a URL only iconBitmap is set.
     */
    private void onImageLoaded(String url, Bitmap bitmap) {
        synchronized (pendingUrls) {
            // 移除正在监听列表，防止多线程冲突问题
            pendingUrls.remove(url);
        }

        if (currentAd != null && url.equals(iconUrl)) {
            currentAd.iconBitmap = bitmap;
        } else if (currentAd != null && url.equals(coverUrl)) {
            currentAd.coverBitmap = bitmap;
        }

        checkAllLoaded();
    }

    /**
     * Fires onAdReady after the last outstanding request; while dispatching is true, loadImages
     * makes that call itself.
     */
    private void checkAllLoaded() {
        if (!dispatching && pendingUrls.isEmpty() && callback != null) {
            callback.onAdReady(currentAd);
        }
    }

    /**
     * 获取 ImageLoader 实例
     */
    private ImageLoader getImageLoader(Context context) {
        // The ImageCache adapter reads and writes the static bitmapCache, so every manager sees
        // images cached by the others.
        if (imageLoader == null) {
            requestQueue = Volley.newRequestQueue(context);
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmapCache.put(url, bitmap);
                }

                public void clear() {
                    bitmapCache.evictAll();
                }

                @Override
                public Bitmap getBitmap(String url) {
                    return bitmapCache.get(url);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Reports onNoAd only while no item is set; once currentAd is non-null, a later Facebook error
     * on this manager stays silent.
     */
    public void notifyNoAd() {
        if (destroyed) {
            return;
        }

        if (callback != null && currentAd == null) {
            if (callback != null) {
                callback.onNoAd();
            }
        }
    }

    /**
     * Later loadNext calls stop at the null workerHandler. Image loads in flight stop with the
     * request queue.
     */
    public void destroy() {
        // Flagged first so tasks already running on the worker see it and skip their callbacks.
        destroyed = true;
        try {
            if (workerHandler != null) {
                workerHandler.removeCallbacksAndMessages(null);
                workerHandler = null;
            }

            if (workerThread != null) {
                // quit drops pending worker messages and ends the HandlerThread; loadNext cannot
                // restart it.
                workerThread.quit();
            }

            if (requestQueue != null) {
                requestQueue.stop();
            }

            if (pendingUrls != null) {
                pendingUrls.clear();
            }

            // Clearing the callback and currentAd means a late image response finds no one to
            // notify.
            setCallback(null);
            currentAd = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Each log helper maps source to an event ID: 1 logs through EventLogger, 2 mostly through
     * LuckyEventReporter, and the default 0 logs nothing.
     */
    private void logRequest() {
        if (source == 1) {
            EventLogger.logEvent(appContext, 1871);
        } else if (source == 2) {
            LuckyEventReporter.reportEvent(appContext, 9010);
        }
    }

    private void logLoaded() {
        if (source == 1) {
            EventLogger.logEvent(appContext, 1873);
        } else if (source == 2) {
            LuckyEventReporter.reportEvent(appContext, 9013);
        }
    }

    private void logImpression() {
        if (source == 1) {
            EventLogger.logEvent(appContext, 1877);
        } else if (source == 2) {
            LuckyEventReporter.reportEvent(appContext, 9011);
        }
    }

    private void logClick() {
        if (source == 1) {
            EventLogger.logEvent(appContext, 1878);
        } else if (source == 2) {
            LuckyEventReporter.reportEvent(appContext, 9012);
        }
    }

    private void logAdReady() {
        if (source == 1) {
            EventLogger.logEvent(appContext, 1880);
        } else if (source == 2) {
            EventLogger.logEvent(appContext, 9733);
        }
    }

    /**
     * Only source 1 has a shown event.
     */
    private void logAdShown() {
        if (source == 1) {
            EventLogger.logEvent(appContext, 1913);
        }
    }

    /**
     * Reports an extra event for some SDK error codes depending on source, then the general error
     * event for source 1 or 2; a null error skips only the code-specific part.
     */
    private void logError(AdError e) {
        if (e != null) {
            switch (e.getErrorCode()) {
                case 1000:
                    if (source == 2) {
                        LuckyEventReporter.reportEvent(appContext, 9022);
                    }
                    break;
                case 1001:
                    if (source == 1) {
                        EventLogger.logEvent(appContext, 1875);
                    } else if (source == 2) {
                        LuckyEventReporter.reportEvent(appContext, 9015);
                    }
                    break;
                case 1002:
                    if (source == 1) {
                        EventLogger.logEvent(appContext, 1876);
                    } else if (source == 2) {
                        LuckyEventReporter.reportEvent(appContext, 9016);
                    }
                    break;
                case 2000:
                    if (source == 2) {
                        LuckyEventReporter.reportEvent(appContext, 9023);
                    }
                    break;
                case 2001:
                    if (source == 2) {
                        LuckyEventReporter.reportEvent(appContext, 9024);
                    }
                    break;
                default:
                    break;
            }
        }

        if (source == 1) {
            EventLogger.logEvent(appContext, 1874);
        } else if (source == 2) {
            LuckyEventReporter.reportEvent(appContext, 9014);
        }
    }

    /**
     * Called from the worker thread or from mainHandler's thread depending on the path, so
     * implementers must post any view work themselves.
     */
    public interface AdLoadCallback {
        /**
         * 广告数据与所需图片加载完成
         */
        void onAdReady(AdItem item);

        /**
         * 当展示失败，无任何广告内容
         */
        void onNoAd();
    }
}
