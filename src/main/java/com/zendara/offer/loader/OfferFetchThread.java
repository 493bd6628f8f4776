/*
 * Worker thread that loads one page of offers for a scene from ZurichManager's cache, refreshing
 * and waiting when the cached result has expired. It turns usable entries into OfferItem objects.
 * run() does the fetch, then passes the collected list and the time left on the result to the
 * callback on this worker thread. cancel() interrupts the thread and clears the callback, so a
 * late result goes nowhere.
 */
package com.zendara.offer.loader;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.libzurich.ZurichAppItem;
import com.lanvavik.libzurich.ZurichManager;
import com.zendara.offer.AppContextHolder;
import com.zendara.offer.model.OfferItem;
import com.welroro.locker.settings.HostConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

public class OfferFetchThread extends Thread {
    private long delayMillis = 0;
    /**
     * Filled only by fetchOffers on this thread; this same list object is handed to the callback.
     */
    private final List<OfferItem> results = new LinkedList<OfferItem>();
    private FetchCallback callback;
    private Context context;
    private int scene;
    private int pageSize;
    private int maxAge;
    
    public interface FetchCallback {
        public void onFetched(List<OfferItem> items, long timestamp);
    }
    
    public OfferFetchThread(int scene, int pageSize, int maxAge) {
        this.context = AppContextHolder.getContext();
        this.scene = scene;
        this.pageSize = pageSize;
        this.maxAge = maxAge;
    }
    
    public void setCallback(FetchCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void run() {
        fetchOffers();
        
        // Reads the field once so a concurrent cancel() cannot null it between the check and the
        // call.
        FetchCallback cb = callback;
        if (cb != null) {
            cb.onFetched(results, delayMillis);
        }
    }
    
    public void cancel() {
        if (isAlive()) {
            interrupt();
        }
        callback = null;
    }
    
    private void fetchOffers() {
        ZurichManager zurich = ZurichManager.getInstance(context);
        // A non-empty "fake.ip" property from HostConfig overrides the client IP that
        // ZurichManager uses.
        String ipAddr = HostConfig.getInstance(context).getProperty("fake.ip");
        if (!TextUtils.isEmpty(ipAddr)) {
            zurich.clientIp = ipAddr;
        }
        // Reads the cache first. When response.isExpired() is true, it refreshes, waits for it,
        // and reads again.
        com.lanvavik.libzurich.ZurichResult response = zurich.getCachedResult(scene, pageSize, maxAge);

        if (!response.isExpired()) {
            validateResult(response);
        } else {
            Future<Integer> future = zurich.refreshResult(scene,
                    pageSize, maxAge);
            try {
                // Blocks until the refresh completes; an interrupt from cancel() lands in the
                // catch, leaving response as the expired cached result, whose items are still
                // processed below.
                Integer errorCode = future.get();
                if (errorCode.intValue() != 1) {
                }
                // The cache is read again whatever code the refresh returned; delayMillis is set
                // only if this result is fresh.
                response = ZurichManager.getInstance(context).getCachedResult(scene, pageSize, maxAge);
                if (!response.isExpired()) {
                    validateResult(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // A null items list leaves sizeCount at 0, so no items are produced.
        int sizeCount = 0;
        if (response.items != null)
        {sizeCount = response.items.size();}

        if (sizeCount > 0) {
            for (int i = 0; i < sizeCount; i++) {
                ZurichAppItem ad = response.items.get(i);
                // Only entries with non-empty title, iconUrl and clickUrl become items.
                if (ad != null && !TextUtils.isEmpty(ad.title)
                        && !TextUtils.isEmpty(ad.iconUrl)
                        && !TextUtils.isEmpty(ad.clickUrl)) {
                    OfferItem item = new OfferItem();
                    item.offer = ad;
                    item.type = scene;
                    item.scene = pageSize;
                    item.position = maxAge;
                    synchronized (results) {
                        results.add(item);
                    }
                }
            }
        }
    }

    /**
     * When no fresh result is read, delayMillis stays 0.
     */
    private void validateResult(com.lanvavik.libzurich.ZurichResult response) {
        if (response != null) {
            // Time left from ttl after what elapsed since fetchTime. With ttl = 60,000 and fetchTime
            // 20,000 ms ago, the result is 40,000. It goes negative once ttl has passed.
            delayMillis = response.ttl - (System.currentTimeMillis() - response.fetchTime);
        }
    }
}
