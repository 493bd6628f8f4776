// Stand-in for the Facebook Audience Network SDK: a native-ads batch that never fills (loadAds
// reports a no-fill error on the main looper), unless a test has set NativeAd.testFill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private final LinkedList<NativeAd> ads = new LinkedList<NativeAd>();
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The cache flag is ignored here, unlike the SDK, which uses it to choose which media to
     * precache; each ad in the batch gets the same testFill data.
     */
    public void loadAds(NativeAd.MediaCacheFlag flag) {
        final NativeAd.Fill data = NativeAd.testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                for (int i = 0; data != null && i < count; i++) {
                    NativeAd ad = new NativeAd(context, placementId);
                    ad.setFill(data);
                    ads.add(ad);
                }
                if (listener != null) {
                    if (ads.isEmpty()) {
                        listener.onAdError(AdError.NO_FILL);
                    } else {
                        listener.onAdsLoaded();
                    }
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        return ads.poll();
    }
}
