package com.zendara.offer.loader;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.libzurich.b_2;
import com.lanvavik.libzurich.j;
import com.zendara.offer.AppContextHolder;
import com.zendara.offer.model.OfferItem;
import com.welroro.locker.settings.HostConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * One-shot background fetch. It hands results and a time value to the callback from this thread
 * when fetching ends.
 */
public class OfferFetchThread extends Thread {
    private long delayMillis = 0;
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
        
        if (callback != null) {
            // The callback is read only after the fetch. A callback cleared by cancel before this
            // point gets nothing.
            callback.onFetched(results, delayMillis);
        }
    }
    
    /**
     * Interrupting matters only to blocking calls that honor it, such as Future.get, which then
     * throws.
     */
    public void cancel() {
        if (isAlive()) {
            interrupt();
        }
        callback = null;
    }
    
    private void fetchOffers() {
        j zurich = j.a(context);
        String ipAddr = HostConfig.getInstance(context).getProperty("fake.ip");
        if (!TextUtils.isEmpty(ipAddr)) {
            zurich.c_3 = ipAddr;
        }
        // Reads through zurich.a first. When response.a() is true, it runs zurich.b, waits for it,
        // and reads again.
        com.lanvavik.libzurich.c response = zurich.a(scene, pageSize, maxAge);

        if (!response.a()) {
            validateResult(response);
        } else {
            Future<Integer> future = zurich.b(scene,
                    pageSize, maxAge);
            try {
                // Blocks this thread until the future completes. Interruption or any failure is
                // caught, and the earlier response is kept.
                Integer errorCode = future.get();
                if (errorCode.intValue() != 1) {
                }
                response = j.a(context).a(scene, pageSize, maxAge);
                if (!response.a()) {
                    validateResult(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        int sizeCount = 0;
        if (response.a != null)
        {sizeCount = response.a.size();}

        if (sizeCount > 0) {
            for (int i = 0; i < sizeCount; i++) {
                b_2 ad = response.a.get(i);
                // Only entries with non-empty k, p and d become items.
                if (ad != null && !TextUtils.isEmpty(ad.k)
                        && !TextUtils.isEmpty(ad.p)
                        && !TextUtils.isEmpty(ad.d)) {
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

    private void validateResult(com.lanvavik.libzurich.c response) {
        if (response != null) {
            // Time left from c after what elapsed since e. With c = 60,000 and e set 20,000 ms
            // ago, the result is 40,000. It goes negative once c has passed.
            delayMillis = response.c - (System.currentTimeMillis() - response.e);
        }
    }
}
