/*
 * Shows one native ad card, sized to the screen, over a background image. onCreate builds a
 * NativeAdBinder around the card's views and hands it any ad already cached by the slot ad loader.
 * It also stores the show time and reports an event. An ad click closes the screen, and so does
 * leaving it, since onStop finishes the activity. Ad updates, dismissals and onDestroy all go
 * through setAdEnabled, which passes its flag to the binder's release.
 */
package com.lanvavik.launcher.newlucky;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.ad.request.AdUtils;
import com.lanvavik.launcher.ad.AdItem;
import com.lanvavik.launcher.config.AdConfig;
import com.lanvavik.launcher.lucky.NativeAdBinder;
import com.lanvavik.launcher.lucky.LuckyAdManager.AdLoadCallback;
import com.lanvavik.launcher.lucky.prefs.LuckyPrefs;
import com.lanvavik.launcher.luckyutil.LuckyEventReporter;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.lanvavik.launcher.newlucky.slot.SlotAdLoader;
import com.lanvavik.launcher.statslog.EventLogger;
import com.lanvavik.launcher.util.DensityUtils;
import com.lanvavik.libzurich.AdData;
import com.lanvavik.libzurich.ZurichItem;
import com.zendara.tools.locker.R;
import com.zendara.tools.util.WindowUtils;
import com.facebook.ads.NativeAd;

public class LuckyAdActivity extends Activity {

    private NativeAdBinder luckyAdHelper;
    private FrameLayout adContainer;
    private ImageView bgImage;
    /**
     * Binder callbacks: render and click events are logged by number, and a click on an ad-network
     * item also prepares its ad info before finishing.
     */
    private NativeAdBinder.AdBindingListener adListener = new NativeAdBinder.AdBindingListener() {

        @Override
        public void onCoverRendered() {
        }

        @Override
        public void onItemRendered() {
            EventLogger.logEvent(LuckyAdActivity.this, 9735);
        }

        @Override
        public void onItemClicked(ZurichItem ad) {
            EventLogger.logEvent(LuckyAdActivity.this, 9736);
            // Throws ClassCastException if the item is not an AdData.
            AdUtils.AdInfo adInfo = AdUtils.AdInfo.create((AdData) ad, 1, "0", 0, 0);
            AdUtils.prepare(LuckyAdActivity.this, adInfo);
            finish();
        }

        @Override
        public void onAdUpdated() {
            setAdEnabled(true);
        }

        @Override
        public void onDismiss() {
            setAdEnabled(true);
        }

        @Override
        public void onAdClicked(NativeAd ad) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_layout);
        WindowUtils.setupSystemBars(getWindow(), findViewById(R.id.root_view), 7);

        adContainer = (FrameLayout) findViewById(R.id.ad_layout_adview);
        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        // Leaves a 40 dp horizontal and 70 dp vertical margin; for example, on a 1080 x 1920 px
        // screen at 3x density the card is 960 x 1710 px.
        layoutParams.width = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 40.0f);
        layoutParams.height = DensityUtils.getScreenHeight(this) - DensityUtils.dpToPx(this, 70.0f);
        adContainer.setLayoutParams(layoutParams);
        bgImage = (ImageView) findViewById(R.id.ad_bg);
        // The background drawable is set after the first layout pass, and the listener then
        // removes itself so it runs once. The removal method differs below API 16 and from API 16
        // on.
        bgImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Drawable drawable = LuckyResources.getDrawable2(LuckyAdActivity.this,
                            R.drawable.ad_bg_point);
                    bgImage.setImageDrawable(drawable);
                    if (Build.VERSION.SDK_INT < 16) {
                        bgImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        bgImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

        // loadAds must run before syncSettings, which reads the callback from the binder that
        // loadAds creates.
        loadAds();
        syncSettings();
        // Stores the time this ad screen was shown under a preference key.
        LuckyPrefs.putLong(getApplicationContext(), "key_last_load_ads_time",
                System.currentTimeMillis());
        LuckyEventReporter
                .reportEvent(getApplicationContext(), 9038);
    }

    private void syncSettings() {
        AdItem ad = SlotAdLoader.getInstance().getCachedAd();
        AdLoadCallback callback = luckyAdHelper.getCallbackListener();
        // A cached ad is passed to the binder's load callback at once; with no cached ad or no
        // callback, nothing happens here.
        if (ad != null && callback != null) {
            callback.onAdReady(ad);
        }
    }

    private void loadAds() {
        long timeOutMillis = AdConfig.getInstance(getApplicationContext()).getLuckyTimeoutMillis();
        luckyAdHelper = new NativeAdBinder(this, adListener, adContainer, timeOutMillis);
        // Registers the binder's click runnable with the shared slot ad loader.
        SlotAdLoader.getInstance().runOnLucky(luckyAdHelper.getClickRunnable());

        // 绑定广告
        int maxCoverWidth = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 46.0f);
        luckyAdHelper.setCoverImage((ImageView) findViewById(R.id.banner), maxCoverWidth);
        luckyAdHelper.setIconImage((ImageView) findViewById(R.id.icon));
        luckyAdHelper.setTitleView((TextView) findViewById(R.id.title));
        luckyAdHelper.setBodyView((TextView) findViewById(R.id.summary));
        luckyAdHelper.setCtaView((TextView) findViewById(R.id.btn));
        luckyAdHelper.setAdContainer(findViewById(R.id.ad_mark));
    }

    @Override
    protected void onStop() {
        // Finishing on stop means the screen is not kept once it goes to the background.
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setAdEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setAdEnabled(boolean enabled) {
        if (luckyAdHelper != null) {
            luckyAdHelper.release(enabled);
        }
    }
}
