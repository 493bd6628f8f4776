/*
 * Binds an AdItem from LuckyAdManager to caller-supplied views and reports progress to an
 * AdBindingListener. getCallbackListener exposes an AdLoadCallback whose results are posted to the
 * main looper, where bindAd renders either a Facebook NativeAd or a Zurich item. A timeout started
 * in the constructor dismisses the listener if no result dismisses it first. release detaches the
 * views, cancels posted work and, unless the ad is kept, destroys it.
 */
package com.lanvavik.launcher.lucky;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.launcher.ad.AdItem;
import com.lanvavik.launcher.luckyutil.LuckyEventReporter;
import com.lanvavik.libzurich.ZurichAppItem;
import com.lanvavik.libzurich.ZurichItem;
import com.lanvavik.libzurich.utils.JsonUtils;
import com.zendara.tools.locker.R;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 广告数据与视图控件的绑定封装
 */
public class NativeAdBinder {
    private Context context;
    /**
     * The strong listener is cleared on dismiss and release; listenerRef keeps the original, so
     * clicks can still reach it.
     */
    private AdBindingListener listener;
    private WeakReference<AdBindingListener> listenerRef;
    private Handler handler;
    /**
     * Passes null as the ad; prefers the current listener and falls back to the weak original.
     */
    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdClicked(null);
            } else if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onAdClicked(null);
            }
        }
    };

    /**
     * Being a field, the runnable stays reachable while this binder lives, which a weak holder
     * such as LuckyAdManager.setClickCallback needs.
     */
    public Runnable getClickRunnable() {
        return clickRunnable;
    }

    /**
     * Dismisses once by clearing listener, so later bindAd posts skip binding. Event 9020 is
     * reported even when the listener was already gone.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onDismiss();
                listener = null;
            }

            LuckyEventReporter.reportEvent(context, 9020);
        }
    };

    private View clickView;
    private ImageView coverImage;
    private ImageView iconImage;
    private TextView titleView;
    private TextView bodyView;
    private View adRoot;
    private TextView ctaView;

    private AdItem adData;

    /**
     * Target cover width in pixels; 0 or less leaves the cover's layout height alone.
     */
    private int coverWidth;

    private LuckyAdManager.AdLoadCallback callbackListener = new LuckyAdManager.AdLoadCallback() {
        @Override
        public void onAdReady(final AdItem item) {
            // A null item posts nothing, so only the timeout can dismiss.
            if (item == null) {
                return;
            }

            // Without a cover there is nothing to show, so it counts as no ad; this also keeps
            // renderLibzurichAd, which divides by the cover width, from seeing a null cover on
            // this path.
            if (item.coverBitmap == null) {
                onNoAd();
                return;
            }

            // LuckyAdManager may call from its worker thread, so view work is posted to the main
            // looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        bindAd(item);
                    }
                }
            });
        }

        @Override
        public void onNoAd() {
            // Posted to the main looper, where it also cancels the timeout so onDismiss runs once.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        handler.removeCallbacks(timeoutRunnable);
                        listener.onDismiss();
                        listener = null;
                    }
                }
            });
        }
    };

    /**
     * A timeout of 0 or less starts no timer; the listener is then dismissed only through onNoAd.
     */
    public NativeAdBinder(Context context, AdBindingListener listener, View clickView, long timeout) {
        this.context = context.getApplicationContext();
        this.clickView = clickView;
        this.listener = listener;
        if (listener != null) {
            this.listenerRef = new WeakReference<AdBindingListener>(listener);
        }
        handler = new Handler(Looper.getMainLooper());

        // 开启计时器判断请求信息流广告是否超时
        if (timeout > 0) {
            handler.postDelayed(timeoutRunnable, timeout);
        }
    }

    /**
     * 绑定广告封面图片控件
     */
    public void setCoverImage(ImageView cover, int maxWidth) {
        coverImage = cover;
        coverWidth = maxWidth;
    }

    /**
     * 绑定广告图标控件
     */
    public void setIconImage(ImageView icon) {
        iconImage = icon;
    }


    /**
     * 绑定广告标题控件
     */
    public void setTitleView(TextView title) {
        titleView = title;
    }

    /**
     * 绑定广告摘要控件
     */
    public void setBodyView(TextView body) {
        bodyView = body;
    }

    /**
     * Made visible when an ad is bound.
     */
    public void setAdContainer(View adContainer) {
        this.adRoot = adContainer;
    }

    /**
     * 绑定广告按钮控件
     */
    public void setCtaView(TextView callToAction) {
        this.ctaView = callToAction;
    }

    /**
     * Must run on the main thread since it touches views. Card types other than 10001 and 10002,
     * or a missing ad object, render nothing but still call onAdUpdated.
     */
    public void bindAd(final AdItem ad) {
        adData = ad;

        if (adRoot != null) {
            adRoot.setVisibility(View.VISIBLE);
        }

        boolean succeed = false;
        switch (ad.getCardType()) {
            case 10001:
                if (ad.nativeAd != null) {
                    renderNativeAd();
                    succeed = true;
                }
                break;
            case 10002:
                if (ad.adInfo != null) {
                    renderLibzurichAd();
                    succeed = true;
                }

                if (adRoot != null) {
                }
                break;
        }
        if (listener != null) {
            listener.onAdUpdated();
        }
    }

    public void setListener(AdBindingListener listener) {
        this.listener = listener;
    }

    private void renderNativeAd() {
        final com.facebook.ads.NativeAd nativeAd = adData.nativeAd;
        if (coverImage != null) {
            // 在没有宽度的情况下无法进行适配
            if (coverWidth > 0) {
                // Facebook covers are laid out at 1.91:1, so a 382 px width gives a 200 px height.
                // The cast needs the cover view to sit in a FrameLayout.
                int coverHeight = (int) (coverWidth / 1.91f);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                params.height = coverHeight;
                coverImage.setLayoutParams(params);
            }
            coverImage.setImageBitmap(adData.coverBitmap);
        }

        if (iconImage != null) {
            if (adData.iconBitmap != null) {
                iconImage.setImageBitmap(adData.iconBitmap);
                iconImage.setVisibility(View.VISIBLE);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }

        // An empty title or body leaves the view's previous text in place.
        if (titleView != null && !TextUtils.isEmpty(nativeAd.getAdTitle())) {
            titleView.setText(nativeAd.getAdTitle());
        }

        if (bodyView != null && !TextUtils.isEmpty(nativeAd.getAdBody())) {
            bodyView.setText(nativeAd.getAdBody());
        }

        if (ctaView != null) {
            ctaView.setText(nativeAd.getAdCallToAction());
        }

        if (clickView != null) {
            // Unregistering first drops any earlier registration before the click view is
            // registered for this ad.
            nativeAd.unregisterView();
            nativeAd.registerViewForInteraction(clickView);
        }

        if (listener != null) {
            listener.onCoverRendered();
        }
    }

    private void renderLibzurichAd() {
        final ZurichItem item = adData.adInfo;
        if (coverImage != null) {
            // 在没有宽度的情况下无法进行适配
            if (coverWidth > 0) {
                // Keeps the bitmap's aspect ratio in integer math: width 300 with a 600x400 bitmap
                // gives 300*400/600 = 200.
                int coverHeight = coverWidth * adData.coverBitmap.getHeight() / adData.coverBitmap.getWidth();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                params.height = coverHeight;
                coverImage.setLayoutParams(params);
            }

            coverImage.setImageBitmap(adData.coverBitmap);
        }

        if (iconImage != null) {
            if (adData.iconBitmap != null) {
                iconImage.setImageBitmap(adData.iconBitmap);
                iconImage.setVisibility(View.VISIBLE);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }

        if (titleView != null) {
            titleView.setText(item.title);
        }

        if (bodyView != null) {
            bodyView.setText(item.summary);
        }

        if (ctaView != null) {
            ctaView.setText(getCallToAction(item));
        }

        if (clickView != null) {
            // Zurich items get a plain click listener that reports the item, since there is no SDK
            // registration for them.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(item);
                    } else if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onItemClicked(item);
                    }
                }
            });
        }

        if (listener != null) {
            listener.onItemRendered();
        }
    }

    /**
     * Reads key "1" from the item's extra JSON; non-app items, empty or malformed JSON and an
     * empty value all fall back to the install-button string.
     */
    private String getCallToAction(ZurichItem item) {
        String result = null;
        try {
            if (item instanceof ZurichAppItem) {
                String json = ((ZurichAppItem) item).extra;
                if (!TextUtils.isEmpty(json)) {
                    JSONObject obj = new JSONObject(json);
                    result = JsonUtils.optString(obj, "1", "");
                }
            }
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(result)) {
            result = context.getString(R.string.unread_tips_app_install_btn);
        }

        return result;
    }

    /**
     * 取消监听以及资源释放
     */
    public void release(boolean adReady) {
        // Clearing the listener and this handler's messages also cancels the timeout and any
        // pending bind; getCallbackListener returns null from here on.
        setListener(null);
        clickView = null;
        coverImage = null;
        iconImage = null;
        titleView = null;
        bodyView = null;
        ctaView = null;
        handler.removeCallbacksAndMessages(null);
        callbackListener = null;
        // adReady true leaves adData untouched for the caller to keep using; otherwise the
        // Facebook ad is unhooked and destroyed and the icon recycled.
        if (adData != null && !adReady) {
            if (adData.nativeAd != null) {
                adData.nativeAd.unregisterView();
                adData.nativeAd.setAdListener(null);
                adData.nativeAd.setImpressionListener(null);
                adData.nativeAd.destroy();
            }
            adData.recycleIcon();
            adData = null;
        }
    }

    public LuckyAdManager.AdLoadCallback getCallbackListener() {
        return callbackListener;
    }

    /**
     * onDismiss can come from the timeout or from onNoAd, both on the main thread.
     */
    public interface AdBindingListener {
        /**
         * clickRunnable passes null here.
         */
        void onAdClicked(NativeAd ad);

        /**
         * 广告绑定完成
         */
        void onAdUpdated();

        /**
         * Facebook 广告渲染完成
         */
        void onCoverRendered();

        /**
         * 推荐应用渲染完成
         */
        void onItemRendered();

        /**
         * 推荐应用点击
         */
        void onItemClicked(ZurichItem item);

        /**
         * 当广告需要消失时，调用该接口
         */
        void onDismiss();
    }
}
