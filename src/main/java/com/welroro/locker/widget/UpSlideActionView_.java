/*
 * Provides a slide control: a view with a centered icon that the user drags upward to scroll its
 * parent container toward a computed maximum offset, then snaps to the end or back to zero on
 * release. The three touch overrides send every event through a SlideGestureHandler, which reports
 * raw deltas to touchCallback. touchCallback turns those deltas into target offsets and asks the
 * handler to scroll. The handler's scroller steps, driven from computeScroll, reach axisCallback,
 * which clamps the offset, applies it to the parent and informs the OnLockSlideListener.
 * slideOffset is the state both callbacks share.
 */
package com.welroro.locker.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendara.tools.locker.R;

public class UpSlideActionView_ extends RelativeLayout {
	private static final String TAG = UpSlideActionView_.class.getSimpleName();

	/**
	 * -1 means no border has been set, so the first layout uses the view's width.
	 */
	private int unlockIconBorder = -1;

	/**
	 * Offset currently applied to the container; written by onYScrollStep and onYFling, and used
	 * as the start point of each new scroll.
	 */
	private int slideOffset;
	private int maxSlideOffset;
	private ViewGroup scrollContainer;
	/**
	 * Set when resetScroll runs before the view has a parent, so the reset is replayed on attach.
	 */
	private boolean pendingScrollReset;

	private Animator touchStartAnimator, touchEndAnimator;
	private ImageView unlockIcon;
	private SlideGestureHandler slideHelper;

	public interface OnLockSlideListener {
		void onSlideStart();

		void onSlideRelease(boolean released);

		void onSlideFinished(boolean finished);

		void onScrollChanged(int y, int maxYOffset);

		void onOffsetChanged(int offsetHeight);

		void onSlideComplete();
	}

	private OnLockSlideListener lockSlideListener;

	public UpSlideActionView_(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		setupViews();
	}

	public UpSlideActionView_(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void setupViews() {
		unlockIcon = new ImageView(getContext());
		unlockIcon.setScaleType(ImageView.ScaleType.CENTER);
		unlockIcon.setImageResource(R.drawable.unlock_to_camera);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addViewInLayout(unlockIcon, -1, params);

		// With bothAxes false, X is reported before Y on a move, so onXScroll updates scaleFactor
		// before onYScroll uses it. 80 is the unit passed to computeCurrentVelocity, so fling
		// velocities are in pixels per 80 ms. The listener fields are already initialized here,
		// because field initializers run before the constructor body.
		slideHelper = new SlideGestureHandler(this, 45f, 1.f, 1.f, 80, 80, null, AnimationUtils
				.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator), touchCallback, axisCallback,
				false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The parent is the container whose scrollY moves, so it must be a ViewGroup.
		scrollContainer = (ViewGroup) getParent();
		if (pendingScrollReset) {
			resetScroll();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (unlockIconBorder == -1) {
			setUnlockIconCenterToBorder(this.getWidth());
		} else {
			updateMaxSlideOffset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// onDispatchTouch returns consumed with the original event each time, so children always
		// receive the event, and onDispatchResult then tracks deltas, scrolls and flings.
		SlideGestureHandler.TouchResult dispatch = slideHelper.onDispatchTouch(ev);
		if (dispatch.consumed) {
			return slideHelper.onDispatchResult(ev, super.dispatchTouchEvent(dispatch.event));
		}
		return dispatch.isHandled();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// onInterceptTouch never consumes, so the result is whether the handler claims the
		// gesture: a drag or scroll is under way, or a swipe passed the touch slop within the tap
		// timeout.
		SlideGestureHandler.TouchResult intercept = slideHelper.onInterceptTouch(ev);
		if (intercept.consumed) {
			return slideHelper.onInterceptResult(ev, super.onInterceptTouchEvent(intercept.event));
		}
		return intercept.isHandled();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
		// Once a drag axis is chosen, the first MOVE or UP passes a copied CANCEL event to super
		// and later ones skip super; in both cases the result is true. Without a drag, super
		// handles the original event.
		SlideGestureHandler.TouchResult result = slideHelper.onTouch(event);
		if (result.consumed) {
			return slideHelper.onTouchResult(event, super.onTouchEvent(result.event));
		}
		return result.isHandled();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each step reaches axisCallback.onYScrollStep and invalidates, which schedules the next
		// frame.
		slideHelper.computeScrolls();
	}

	private void playTouchStartAnimation() {
		if (touchStartAnimator == null) {
			touchStartAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_btn_touch_start);
			touchStartAnimator.setTarget(UpSlideActionView_.this);
		}
		if (touchEndAnimator != null) {
			touchEndAnimator.cancel();
		}
		// Cancelling first makes an already running animation restart from its beginning.
		touchStartAnimator.cancel();
		resetIconScale();
		touchStartAnimator.start();
	}

	private void playTouchEndAnimation() {
		if (touchEndAnimator == null) {
			touchEndAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_btn_touch_end);
			touchEndAnimator.setTarget(UpSlideActionView_.this);
			// The listener is added only once, because the animator is created lazily.
			touchEndAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					resetIconScale();
					notifyLockComplete();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
		if (touchStartAnimator != null) {
			touchStartAnimator.cancel();
		}
		touchEndAnimator.cancel();
		touchEndAnimator.start();

	}

	private void resetIconScale() {
		setScaleX(1f);
		setScaleY(1f);
	}

	public void setUnlockIconCenterToBorder(int borderOffsetPx) {
		unlockIconBorder = borderOffsetPx;
		// Without a height the offset can't be computed yet; onLayout computes it later.
		if (this.getHeight() > 0) {
			updateMaxSlideOffset();
		}
	}

	private void updateMaxSlideOffset() {
		// Example: container 1920, bottomMargin 40, height 200 and border 200 give 1920 - 40 - 100
		// - 200 = 1580. This needs MarginLayoutParams and an attached parent.
		maxSlideOffset = scrollContainer.getHeight() - ((MarginLayoutParams) this.getLayoutParams()).bottomMargin
				- (this.getHeight() / 2) - unlockIconBorder;
	}

	public void resetScroll() {
		if (scrollContainer != null) {
			scrollContainer.setScrollY(0);
			pendingScrollReset = false;
		} else {
			pendingScrollReset = true;
		}
	}

	public void setOnLockSlideListener(OnLockSlideListener listener) {
		lockSlideListener = listener;
	}

	protected void notifySlideStart() {
		playTouchStartAnimation();
		if (lockSlideListener != null) {
			lockSlideListener.onSlideStart();
		}
	}

	protected void notifyUnlockSlide(boolean released) {
		// Replays the touch-start animation each time the offset enters the end zone.
		playTouchStartAnimation();
		if (lockSlideListener != null) {
			lockSlideListener.onSlideRelease(released);
		}
	}

	protected void notifySlideFinished(boolean finished) {
		if (lockSlideListener != null) {
			lockSlideListener.onSlideFinished(finished);
		}
	}

	protected void notifyScrollChanged(int y, int maxYOffset) {
		if (lockSlideListener != null) {
			lockSlideListener.onScrollChanged(y, maxYOffset);
		}
	}

	protected void notifyOffsetChanged(int offset) {
		if (lockSlideListener != null) {
			lockSlideListener.onOffsetChanged(offset);
		}
	}

	protected void notifyLockComplete() {
		if (lockSlideListener != null) {
			lockSlideListener.onSlideComplete();
		}
	}

	/** Handles the touch gestures on this view. */
	private final SlideGestureHandler.TouchSlideListener touchCallback = new SlideGestureHandler.TouchSlideListener() {
		private int touchOffsetY;
		private float scaleFactor;
		private int downScrollY;

		@Override
		public void onTouchDown(MotionEvent ev, boolean aborted) {

		}

		// The handler calls this on ACTION_DOWN for the vertical axis, so it marks the start of
		// every slide.
		@Override
		public void onTouchUp(MotionEvent ev, boolean aborted) {
			// Remember where the drag started; the offset is scaled later with scaleFactor
			downScrollY = scrollContainer.getScrollY();
			// Distance of the touch from the view's vertical center; onYScroll subtracts it, so
			// even at dy 0 the offset shifts to bring the center toward the finger.
			touchOffsetY = (int) (ev.getY() - UpSlideActionView_.this.getHeight() / 2.f);
			scaleFactor = 1.f;

			notifySlideStart();
		}

		@Override
		public void onXScroll(boolean xDragging, int dx) {
			int distX = Math.abs(dx);
			int distXRange = UpSlideActionView_.this.getWidth();
			// Example: width 200 and dx 400 give 0.5, halving the vertical offset; drift within
			// the width leaves the factor at 1.
			scaleFactor = distX > distXRange ? distXRange * 1.f / distX : 1.f;
		}

		@Override
		public void onYScroll(boolean yDragging, int dy) {
			// dy is negative when moving up. Example: downScrollY 0 and touchOffsetY 20 with the
			// finger 300 up give 280; the finger 100 down gives -120, cut to -12, so pulling down
			// barely moves.
			float yOffset = (downScrollY - dy - touchOffsetY) * scaleFactor;
			float finalOffset = yOffset > 0 ? yOffset : yOffset / 10;

			// scrollYTo animates from slideOffset when the last Y scroll was over 250 ms ago;
			// otherwise it jumps straight to the target through onYScrollStep.
			slideHelper.scrollYTo(slideOffset, (int) finalOffset);
		}

		@Override
		public void onXFling(boolean xDragging, boolean xScrolling, float vX, boolean isFlingX) {
		}

		@Override
		public void onYFling(boolean yDragging, boolean yScrolling, float vY, boolean isFlingY) {
			// No vertical drag, as in a tap: the offset goes back to zero at once and the end
			// animation plays, whose end reports completion.
			if (!yDragging) {
				playTouchEndAnimation();
				slideOffset = 0;
				scrollContainer.setScrollY(0);
				slideHelper.abortYScroll();
			} else {
				int playingOffset = 0;

				// Example with max 1580 and height 200: an upward fling (vY < 0) from 0 to 600
				// passes 526 and heads for 1580. Without a fling, 1400 reaches 1380 and snaps to
				// 1580, while 300 returns to 0.
				if (isFlingY && Math.abs(slideOffset - downScrollY) >= maxSlideOffset / 3) {
					// Flung far enough: move on in the fling's direction
					if (vY > 0) {
						playingOffset = slideOffset > 0 ? 0 : -maxSlideOffset;
					} else {
						playingOffset = slideOffset > 0 ? maxSlideOffset : 0;
					}

				} else if (Math.abs(slideOffset) >= maxSlideOffset - UpSlideActionView_.this.getHeight()) {
					// Close to the end: snap to it
					playingOffset = slideOffset > 0 ? maxSlideOffset : -maxSlideOffset;
				}
				// Negative targets become 0, so the container never rests scrolled below zero.
				playingOffset = Math.max(playingOffset, 0);
				if (playingOffset == slideOffset) {
					slideHelper.abortYScroll();
					// No animation will run, so end handling is triggered directly.
					axisCallback.onYScrollEnd(true, false);
				} else {
					UpSlideActionView_.this.slideHelper.scrollYDuration(slideOffset, playingOffset, 150);
				}
			}
		}
	};

	/** Handles scrolling of the parent container. */
	private final SlideGestureHandler.AxisScrollListener axisCallback = new SlideGestureHandler.AxisScrollListener() {
		@Override
		public void onXScrollStep(int x, float velocityX, boolean xFinished, boolean touchActive) {

		}

		@Override
		public void onYScrollStep(int y, float velocityY, boolean yFinished, boolean touchActive) {
			// Example: with max 1580 and height 200, y 1400 exceeds 1380 and is clamped to 1580.
			// The release notice fires once, since later steps find slideOffset already at the
			// max; leaving the zone from the max reports finished.
			if (Math.abs(y) > maxSlideOffset - UpSlideActionView_.this.getHeight()) {
				if (Math.abs(slideOffset) != maxSlideOffset) {
					notifyUnlockSlide(y > 0 ? true : false);
				}
				y = y < 0 ? -maxSlideOffset : maxSlideOffset;
			} else if (Math.abs(slideOffset) == maxSlideOffset) {
				notifySlideFinished(slideOffset > 0 ? true : false);
			}

			slideOffset = y;// y may have been clamped to the max offset
			scrollContainer.setScrollY(y);
			// The second argument is the max offset carrying y's sign.
			notifyScrollChanged(y, y < 0 ? -maxSlideOffset : maxSlideOffset);
		}

		@Override
		public void onXScrollEnd(boolean xFinished, boolean touchActive) {

		}

		@Override
		public void onYScrollEnd(boolean yFinished, boolean touchActive) {
			// yFinished is the handler's vertical velocity-done flag, or true when called from
			// onYFling.
			if (yFinished) {
				playTouchEndAnimation();
				// Reports -1 for a positive offset, 1 for a negative one and 0 at rest.
				notifyOffsetChanged(slideOffset == 0 ? 0 : slideOffset > 0 ? -1 : 1);
			}
		}
	};

}
