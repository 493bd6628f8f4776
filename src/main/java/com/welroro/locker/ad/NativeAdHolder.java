/*
 * Loads one native ad into a slide item and reports when it is ready or has failed. Setup passes a
 * placement and two listeners. When the current ad finishes loading, its title, call-to-action
 * text and image URLs are copied, and Volley fetches both images through a shared bitmap cache.
 * Only when both bitmaps are present does showAd fill the views, register the click area and call
 * onAdReady. Ad errors and image failures both go through onError, which destroys the ad and calls
 * onAdFailed. Callbacks for any ad object other than the current one are ignored, and recycle()
 * stops later image loads.
 */
package com.welroro.locker.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zendara.sdk.im.RequestQueueHolder;
import com.zendara.tools.locker.R;
import com.welroro.locker.holder.ViewHolder;
import com.welroro.locker.inject.ContentView;
import com.welroro.locker.inject.InjectView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * The layout id comes from this ContentView annotation, and ViewInjector.getLayoutId reads it by
 * reflection.
 */
@ContentView(layout=R.layout.i_slide_ad)
public class NativeAdHolder extends ViewHolder<Void, Object> implements AdListener {
	
	/**
	 * onAdReady fires only after both images are shown; onAdFailed covers ad errors and image
	 * errors alike.
	 */
	public interface AdLoadListener {
		public void onAdReady(ViewGroup container);
		public void onAdFailed(ViewGroup container, int errorCode, String errorMsg);
	}

	public interface OnAdClickListener {
		public void onAdClick(NativeAdHolder ad, ViewGroup container, View anchor);
	}
	
	private static final String TAG = NativeAdHolder.class.getSimpleName();

	/**
	 * The budget is 2*1024*1024 = 2,097,152 bytes counted with getByteCount, so one 500x500
	 * ARGB_8888 bitmap (1,000,000 bytes) takes almost half; the cache is static and shared by
	 * every holder.
	 */
	public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(2*1024*1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return sizeOfBitmap(key, bitmap);
		}
		
		protected int sizeOfBitmap(String key, Bitmap bitmap) {
			return bitmap.getByteCount();	
		}
	};
	private ImageLoader imageLoader;

	@InjectView(id=R.id.i_slide_ad_img)
	private ImageView coverImage;
	@InjectView(id=R.id.i_slide_ad_img_logo)
	private ImageView iconImage;
	@InjectView(id=R.id.i_slide_ad_text_title)
	private TextView titleText;
	@InjectView(id=R.id.i_slide_ad_btn)
	protected
	Button ctaButton;
	
	private String placement;
	private NativeAd nativeAd;
	private NativeAd pendingAd;
	private String coverUrl;
	private String iconUrl;
	private String adTitle;
	private String ctaText;
	private Bitmap coverBitmap;
	private Bitmap iconBitmap;
	private Context context;
	private AdLoadListener loadListener;
	private OnAdClickListener clickListener;
	
	private boolean loaded = false;
	private boolean failed = false;
	private boolean destroyed = false;
	private View anchorView;
	private boolean recycled = false;
	
	/**
	 * Created lazily once per holder. All of them share one request queue and the
	 * static cache.
	 */
	private ImageLoader getImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(RequestQueueHolder.getRequestQueue(context), new ImageLoader.ImageCache() {
				
				@Override
				public void putBitmap(String key, Bitmap bitmap) {
					bitmapCache.put(key, bitmap);
				}
				
				// Clears the shared bitmap cache
				public void clear() {
					bitmapCache.evictAll();
				}
				
				@Override
				public Bitmap getBitmap(String key) {
					return bitmapCache.get(key);
				}
			});
		}		
		return imageLoader;
	}
	
	/**
	 * The view's context is kept for building the image loader later.
	 */
	public NativeAdHolder(View v) {
		super(v);
		context = v.getContext();
	}
	
	/**
	 * Any Exception from destroy, including one from an unset ad, is swallowed, so destroyed is
	 * set in every such case.
	 */
	public void destroy() {
		try {
			nativeAd.destroy();
		} catch (Exception e) {}
		destroyed = true;
	}

	/**
	 * Each call has its own try so one failure does not skip the rest.
	 */
	private void unregisterListeners(NativeAd ad) {
		if (ad!=null) {
			try {
				ad.unregisterView();
			} catch (Exception e) {}
			try {
				ad.setAdListener(null);
			} catch (Exception e) {}
			try {
				ad.setOnTouchListener(null);
			} catch (Exception e) {}
			try {
				ad.setImpressionListener(null);
			} catch (Exception e) {}
		}
	}


	/**
	 * Expects params in the order placement String, AdLoadListener, OnAdClickListener; fewer items
	 * or other types make this throw.
	 */
	@Override
	protected void onSetup(Object... params) {
		placement = (String) params[0];
		loadListener = (AdLoadListener) params[1];
		clickListener = (OnAdClickListener) params[2];
	}

	@Override
	protected void onBind(int adapterPos, Void t) {
	}
	
	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			onTimeout();
		}
	};
	
	private void onTimeout() {
	}
	

	/**
	 * Destroy, unregister, then null: once nativeAd is null, later callbacks for the failed ad no
	 * longer match and are ignored.
	 */
	@Override
	public void onError(Ad ad, AdError error) {
		if (ad==nativeAd) {
			failed = true;
			destroy();
			unregisterListeners(nativeAd);
			nativeAd = null;
			ViewGroup v = (ViewGroup) getView();
			if (v!=null) {
				loadListener.onAdFailed(v, error.getErrorCode(), error.getErrorMessage());
			}
		}
	}
	
	@Override
	public void onAdLoaded(Ad ad) {
		if (ad==nativeAd) {
			View nativeAdView = getView();
			if (nativeAdView!=null) {
				// ad loaded
				nativeAdView.removeCallbacks(timeoutTask);
				// Drops any earlier view registration before showAd registers the view again.
				nativeAd.unregisterView();
				bindNativeAd(nativeAd);
			}
		}
	}
	
	@Override
	public void onAdClicked(Ad ad) {
		if (ad == nativeAd) {
			clickListener.onAdClick(this, (ViewGroup)getView(), anchorView);
		} else if (ad == pendingAd) {
			clickListener.onAdClick(this, (ViewGroup)getView(), anchorView);
		}
	}
	
	/**
	 * The onBind hook runs after the text fields are copied but before any image arrives.
	 */
	private void bindNativeAd(NativeAd nativeAd) {
		coverUrl = nativeAd.getAdCoverImage().getUrl();
		iconUrl = nativeAd.getAdIcon().getUrl();
		adTitle = nativeAd.getAdTitle();
		ctaText = nativeAd.getAdCallToAction();
		onBind(nativeAd);
		loadImages();
	}
	
	/**
	 * Both bitmaps are cleared first, so showAd waits for fresh images and not for ones left from
	 * an earlier ad.
	 */
	private void loadImages() {
		if (recycled) {
			return;
		}
		if (coverUrl!=null && iconUrl!=null) {
			iconBitmap = null;
			coverBitmap = null;
			getImageLoader(context).get(coverUrl, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					onImageFailed();
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
					// Volley calls this at once with a null bitmap when the image is not cached,
					// then again when it arrives; showAd's null checks wait for real bitmaps.
					coverBitmap = container.getBitmap();
					showAd();
				}
			});
			getImageLoader(context).get(iconUrl, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					onImageFailed();
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
					iconBitmap = container.getBitmap();
					showAd();
				}
			});
		}
	}
	
	/**
	 * Whichever image arrives second triggers the display. Clearing both bitmaps afterwards means
	 * a late repeat response for one image cannot show the ad again.
	 */
	private void showAd() {
		ViewGroup adView = (ViewGroup) getView();
		if (adView!=null && coverBitmap!=null && iconBitmap!=null) {
			coverImage.setImageBitmap(coverBitmap);
			iconImage.setImageBitmap(iconBitmap);
			titleText.setText(adTitle);
			ctaButton.setText(ctaText);
			onAdShown();
			View clickTarget = getClickTarget();
			// With no click target from the subclass, the whole ad view becomes clickable.
			nativeAd.registerViewForInteraction(clickTarget == null ? adView : clickTarget);
			unregisterListeners(pendingAd);
			pendingAd = null;
			iconBitmap = null;
			coverBitmap = null;
			loadListener.onAdReady(adView);
			loaded = true;
		}
	}
	
	/**
	 * Failure of either image counts as a network error for the current ad and fails the whole ad.
	 */
	private void onImageFailed() {
		if (nativeAd != null) {
			onError(nativeAd, AdError.NETWORK_ERROR);
		}
	}

	protected void onBind(NativeAd ad) {}
	
	protected void onAdShown() {}
	
	/**
	 * Subclasses may return a narrower click area; the default null means the whole view.
	 */
	protected View getClickTarget() {return null;}

	/**
	 * The holder found for the container is cast to NativeAdHolder, so any other holder type makes
	 * this throw.
	 */
	public static void recycle(View container) {
		((NativeAdHolder) getHolder(container)).markRecycled();
	}

	/**
	 * Clears shown images and sets recycled so later loadImages calls return early.
	 */
	private void markRecycled() {
		iconBitmap = null;
		coverBitmap = null;
		coverImage.setImageDrawable(null);
		iconImage.setImageDrawable(null);
		recycled = true;
	}

}
