// Stand-in for the Facebook Audience Network SDK: a native ad that never fills (loadAd reports a
// no-fill error to the listener on the main looper). Only a test may hand it an ad, by setting
// NativeAd.testFill; every later loadAd (and NativeAdsManager.loadAds) then loads those values.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {

    /** Test hook: the ad data that loadAd hands out while set; null (the default) = no fill. */
    public static Fill testFill;

    public static class Fill {
        public String title;
        public String body;
        public String callToAction;
        public String iconUrl;
        public String coverUrl;
    }

    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private AdListener listener;
    private ImpressionListener impressionListener;
    private View.OnTouchListener touchListener;
    private Fill fill;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setImpressionListener(ImpressionListener listener) {
        this.impressionListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void loadAd() {
        final Fill data = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fill = data;
                if (listener != null) {
                    if (data != null) {
                        listener.onAdLoaded(NativeAd.this);
                    } else {
                        listener.onError(NativeAd.this, AdError.NO_FILL);
                    }
                }
            }
        });
    }

    /** Used by NativeAdsManager to hand out an already loaded ad. */
    void setFill(Fill data) {
        fill = data;
    }

    public Image getAdIcon() {
        return fill == null ? null : new Image(fill.iconUrl);
    }

    public Image getAdCoverImage() {
        return fill == null ? null : new Image(fill.coverUrl);
    }

    public String getAdTitle() {
        return fill == null ? null : fill.title;
    }

    public String getAdBody() {
        return fill == null ? null : fill.body;
    }

    public String getAdCallToAction() {
        return fill == null ? null : fill.callToAction;
    }

    /** A click on the view reports onAdClicked; the impression is logged once the view is set. */
    public void registerViewForInteraction(View view) {
        unregisterView();
        if (fill == null || view == null) {
            return;
        }
        registeredView = view;
        view.setOnTouchListener(touchListener);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
        if (impressionListener != null) {
            impressionListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView.setOnTouchListener(null);
            registeredView = null;
        }
    }

    public void destroy() {
        unregisterView();
        listener = null;
        impressionListener = null;
    }
}
