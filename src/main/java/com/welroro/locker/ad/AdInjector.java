/*
 * Places a loaded ad view inside a frame layout and hands the container back when layouts let go
 * of it. A frame layout keeps a link to its owning injector, and detach() calls the injector's
 * releaseLayout. That call removes the ad view, lowers the shared reference count and, once the
 * count reaches zero, recycles the container through NativeAdHolder. The fill subclass adds the ad
 * view during the first layout pass that has a usable size and then notifies its listener.
 * Finalizers on both sides run the same release path when an object is collected.
 */
package com.welroro.locker.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class AdInjector<O> {

	/**
	 * Base container for one ad view that knows its owning injector, so detaching can give the
	 * container back.
	 */
	public static abstract class AbsAdFrameLayout extends FrameLayout {

		public interface OnAdInjectListener {
			public void onAdInjected(ViewGroup adView);
		}

		private AdInjector<?> owner;
		private boolean detached = false;
		
		public AbsAdFrameLayout(Context context) {
			super(context);
		}
		
		public AbsAdFrameLayout(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}
		
		public AbsAdFrameLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		/**
		 * Clearing owner after the release makes repeat calls do nothing, so the reference count
		 * drops at most once per link to an owner.
		 */
		public void detach() {
			if (owner!=null) {
				owner.releaseLayout(this);
				owner = null;
			}
		}
		
		/**
		 * The null check lets this run more than once without touching the child list again.
		 */
		protected void removeAdView() {
			if (adView!=null) {
				removeView(adView);
				adView = null;
			}
		}
		
		/**
		 * Runs detach when the layout is collected, so the owner's count still drops if nobody
		 * called detach.
		 */
		@Override
		protected void finalize() throws Throwable {
			detach();
			super.finalize();
		}
		protected ViewGroup adView;
		protected OnAdInjectListener listener;
		
		public void setOnAdInjectListener(OnAdInjectListener listener) {
			this.listener = listener;
		}
		
	}
	
	/**
	 * Adds the ad view on the first layout pass where the padded content area has a size, and
	 * stretches the view to fill that area exactly.
	 */
	public static abstract class AbsAdFillFrameLayout extends AbsAdFrameLayout {
		
		private boolean filled;
		
		public AbsAdFillFrameLayout(Context context) {
			super(context);
		}
		
		public AbsAdFillFrameLayout(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}
		
		public AbsAdFillFrameLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * Example: a view 300 px wide with 10 px of padding on each side gives containerWidth 280.
		 */
		private void fillContainer() {
			// View size without padding
			int containerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int containerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			// Runs only if both sides are positive. Otherwise filled stays false
			// and the next onLayout tries again.
			if (containerWidth>0 && containerHeight>0) {
				boolean checkSize = false;
				// The cast requires the ad view to carry FrameLayout.LayoutParams or none at all,
				// otherwise it throws ClassCastException.
				LayoutParams lp = (LayoutParams) adView.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(containerWidth, containerHeight);
					checkSize = true;
				} else if (lp.width!=containerWidth || lp.height!=containerHeight) {
					lp.width = containerWidth;
					lp.height = containerHeight;
					checkSize = true;
				}
				// addViewInLayout is used because this runs inside onLayout, where addView would
				// request another layout pass; index -1 appends the view as the last child.
				addViewInLayout(adView, -1, lp, false);
				// A child added during layout was not measured in this pass, so it gets exact
				// specs for the content area and is placed at the padding offsets right away.
				if (checkSize) {
					adView.measure(MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY));
					adView.layout(getPaddingLeft(), getPaddingTop(),
							getPaddingLeft() + containerWidth, getPaddingTop() + containerHeight);
				}
				// Schedules a fresh layout and redraw so the new child shows even if this pass
				// already used its old size.
				adView.requestLayout();
				adView.invalidate();
				filled = true;
				if (listener!=null) {
					listener.onAdInjected(adView);
				}
			}
		}
		
		/**
		 * Filling happens before super.onLayout so the FrameLayout pass also positions the new
		 * child.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			if (adView!=null && !filled) {
				fillContainer();
			}
			super.onLayout(changed, left, top, right, bottom);
		}
		
	}

	private static final String TAG = AdInjector.class.getSimpleName();
	
	/**
	 * Count of layouts sharing the container; when releaseLayout brings it to zero or below, the
	 * container is recycled.
	 */
	private int refCount;
	private ViewGroup container;
	private boolean injected;
	/**
	 * Weak so the injector does not keep the layout alive, and volatile because finalizers may
	 * read it on another thread.
	 */
	private volatile WeakReference<AbsAdFrameLayout> layoutRef;
	
	/**
	 * Recycling marks the container's holder so it stops loading images into the container.
	 */
	private void resetContainer() {
		if (container!=null) {
			// Tell the container's holder not to fill any more content
			NativeAdHolder.recycle(container);
			injected = true;
		}
	}
	
	/**
	 * Detaching through the layout runs the same path as a layout's own detach, so the count and
	 * layoutRef stay consistent.
	 */
	public void release() {
		AbsAdFrameLayout layout = layoutRef == null ? null : layoutRef.get();
		if (layout!=null) {
			layout.detach();
		}
	}
	
	private void releaseLayout(AbsAdFrameLayout layout) {
		layout.removeAdView();
		// Every release that takes the count to zero or below recycles the container again.
		if (--refCount<=0) {
			resetContainer();
		}
		layoutRef = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
}
