package com.welroro.locker.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.zendara.tools.locker.R;

// Manages top slide button
public class UpSlideActionView extends RelativeLayout
{
	private static final String TAG = UpSlideActionView.class.getSimpleName();

	private ViewGroup parentView; // Top slide container
	private ImageView cameraIcon;
	private int thresholdPx; // top button threshold offset for final positioning
	private int maxOffset; // top button offset limit
	private int unlockPosition = -1; // set through setUnlockIconCenterToBorder, -1 until then
	private Animator pressAnimator;
	private Animator releaseAnimator;
	private boolean showOnAttach; // deferred call pending until attached
	private int slideOffset; // current top button offset
	private SlideGestureHandler touchHandler;
	private SlideListener listener;

	private final SlideGestureHandler.TouchSlideListener touchListener =
		new SlideGestureHandler.TouchSlideListener()
		{
			private int startScrollY;
			private int touchOffset;
			private float scaleFactor;

			@Override
			public void onTouchDown(
				MotionEvent ev, boolean isMultitouch)
			{
			}

			// Records where the slide starts: the parent's scroll and the touch point's distance
			// from center. A touch at y=80 in a 100 px tall view gives touchOffset 30.
			@Override
			public void onTouchUp(
				MotionEvent ev, boolean isMultitouch)
			{
				startScrollY = parentView.getScrollY();
				// Offset of the touch point from the view's vertical center
				touchOffset = (int)(ev.getY()-getHeight()/2f);

				scaleFactor = 1f;
				onSlideStarted();
			}

			@Override
			public void onXScroll(
				boolean touchEnd, int deltaX)
			{
				// Shrink gesture when scrolled beyond width
				int width = getWidth();
				deltaX = Math.abs(deltaX);
				scaleFactor = (deltaX > width ? width*1f/deltaX : 1f);
			}

			@Override
			public void onYScroll(
				boolean touchEnd, int deltaY)
			{
				// Remove the touchOffset to keep relative position
				// Invert the scroll param
				deltaY = startScrollY-deltaY-touchOffset;
				// Dampen negative offsets
				deltaY = (deltaY < 0 ? deltaY/10 : deltaY);
				// Scroll from the current offset to the new one
				touchHandler.scrollYTo(slideOffset, deltaY);
			}

			@Override
			public void onXFling(
				boolean touchEnd, boolean fromTouch,
				float vX, boolean invertX)
			{
				// No op
			}

			@Override
			public void onYFling(
				boolean touchEnd, boolean fromTouch,
				float vY, boolean invertY)
			{
				// A fling that is not a touch end drops the slide back to 0 and stops the scroll
				// without animating.
				if (!touchEnd) {
					startReleaseAnimation();
					slideOffset = 0;
					touchHandler.abortYScroll();
				} else {
					// The target is either 0 or maxOffset. The clamp keeps it from going negative
					// if maxOffset is negative.
					int threshold = computeSnapTarget(slideOffset, vY, invertY);
					threshold = Math.max(0, threshold);
					// At threshold already, no need to animate
					if (threshold == slideOffset) {
						// Ends directly through positionCallback with touchScroll true, so the
						// release animation and the settle notification still fire when no scroll
						// is needed.
						touchHandler.abortYScroll();
						positionCallback.onYScrollEnd(true, false);
					} else {
						// Otherwise the slide animates to the target over 150 ms.
						touchHandler.scrollYDuration(slideOffset, threshold, 150);
					}
				}
			}
		};

	private final SlideGestureHandler.AxisScrollListener positionCallback =
		new SlideGestureHandler.AxisScrollListener()
		{
			@Override
			public void onYScrollStep(int yOffset, float velocity,
				boolean touchScroll, boolean settleExpand)
			{
				// The limit passed on carries the sign of the offset. With maxOffset 300, offset
				// -20 reports -300; offset 0 counts as positive.
				slideOffset = yOffset;
				onSlideMoved(yOffset, (yOffset < 0 ? -1 : 1)*maxOffset);
			}

			@Override
			public void onYScrollEnd(
				boolean touchScroll, boolean settleExpand)
			{
				if (touchScroll) {
					startReleaseAnimation();
					// Direction opposite to the sign of the offset, 0 when not moved
					int direction = (slideOffset == 0 ? 0 : (slideOffset > 0 ? -1 : 1));
					onSlideSettled(direction);
				}
			}

			@Override
			public void onXScrollStep(int xOffset, float vX,
				boolean toScale, boolean animated) {}

			@Override
			public void onXScrollEnd(
				boolean toScale, boolean animated) {}
		};

	public UpSlideActionView(
		Context c)
	{
		super(c);
		init();
	}

	public UpSlideActionView(
		Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
		init();
	}

	public UpSlideActionView(
		Context c, AttributeSet attrs)
	{
		this(c, attrs, 0);
	}

	private void init() {
		thresholdPx = (int)TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

		cameraIcon = new ImageView(getContext());
		cameraIcon.setScaleType(ScaleType.CENTER);
		cameraIcon.setImageResource(R.drawable.unlock_to_camera);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		params.addRule(CENTER_IN_PARENT);
		addViewInLayout(cameraIcon, -1, params);

		float gestureAxis = 45f;
		float touchSlop = 1f;
		float gestureSlop = 1f;
		int axisEdgeSlop = 80;
		int scrollSlop = 80;
		Interpolator scrollInterpolator = AnimationUtils.loadInterpolator(
			getContext(), android.R.anim.decelerate_interpolator);
		touchHandler = new SlideGestureHandler(this, gestureAxis, touchSlop, gestureSlop, 
			axisEdgeSlop, scrollSlop, null, scrollInterpolator, touchListener,
			positionCallback, false);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Cached for updateMaxOffset and for the start scroll read at touch up. Once it is set, a
		// pending deferShowIfDetached call sets showOnAttach back to false.
		this.parentView = (ViewGroup)getParent();
		if (showOnAttach) {
			deferShowIfDetached();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Without an explicit value, default to the view's width
		if (unlockPosition == -1) {
			setUnlockIconCenterToBorder(getWidth());
		}
		// Otherwise recompute the offset limit
		else {
			updateMaxOffset();
		}
	}

	// Touch handling

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// When the handler consumes the event, super gets the handler's event and its result goes
		// back to the handler. Otherwise the handler's verdict is returned and super is not
		// called. The two methods below follow the same pattern.
		SlideGestureHandler.TouchResult result = touchHandler.onDispatchTouch(ev);
		return result.consumed
			? touchHandler.onDispatchResult(ev,
				super.dispatchTouchEvent(result.event))
			: result.isHandled();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		SlideGestureHandler.TouchResult result = touchHandler.onInterceptTouch(ev);
		return result.consumed
			? touchHandler.onInterceptResult(ev,
				super.onInterceptTouchEvent(result.event))
			: result.isHandled();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		SlideGestureHandler.TouchResult result = touchHandler.onTouch(ev);
		return result.consumed
			? touchHandler.onTouchResult(ev,
				super.onTouchEvent(result.event))
			: result.isHandled();
	}

	@Override
	public void computeScroll()
	{
		super.computeScroll();
		touchHandler.computeScrolls();
	}

	// Compute the offset at which the top slide settles
	// after a gesture ends
	private int computeSnapTarget(int offsetY, float vY, boolean invertY)
	{
		// With maxOffset 300 and thresholdPx 96: inverted with vY >= 0 opens from 204; inverted
		// with vY < 0 opens above 96; otherwise opens above 75.
		int threshold = 0;
		int max = maxOffset;
		if (invertY) {
			// Settle to open only if within the slop of the limit
			if (vY >= 0) {
				if (offsetY >= max-thresholdPx) {
					threshold = maxOffset;
				}
			}
			// Settle to open if beyond the slop
			else if (offsetY > thresholdPx) {
				threshold = maxOffset;
			}
		}
		// Settle to open beyond a quarter of the limit
		else if (offsetY > max/4) {
			threshold = maxOffset;
		}
		return threshold;
	}

	// Animations

	private void startPressAnimation()
	{
		if (pressAnimator == null) {
			Context context = getContext();
			pressAnimator = AnimatorInflater.loadAnimator(
				context, R.animator.lock_btn_touch_start);
			pressAnimator.setTarget(this);
		}
		if (releaseAnimator != null) {
			releaseAnimator.cancel();
		}
		pressAnimator.cancel();
		// The scale is reset to 1 before pressing, so the press starts from normal size even after
		// an interrupted release.
		resetScale();
		pressAnimator.start();
	}

	private void startReleaseAnimation()
	{
		if (releaseAnimator == null) {
			Context context = getContext();
			releaseAnimator = AnimatorInflater.loadAnimator(
				context, R.animator.lock_btn_touch_end);
			releaseAnimator.setTarget(this);
			// Reset scale and notify once the release animation ends
			releaseAnimator.addListener(new Animator.AnimatorListener() 
			{
				@Override
				public void onAnimationStart(Animator animation) {
					// No op
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					resetScale();
					onSlideReleased();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					// No op
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					// No op
				}
			});
		}
		if (pressAnimator != null) {
			pressAnimator.cancel();
		}
		releaseAnimator.cancel();
		releaseAnimator.start();
	}

	private void resetScale()
	{
		setScaleX(1f);
		setScaleY(1f);
	}

	// Setup

	public void setUnlockIconCenterToBorder(
		int bottomMargin)
	{
		unlockPosition = bottomMargin;
		// Offsets can only be computed once the view has a height
		if (getHeight() > 0) {
			updateMaxOffset();
		}
	}

	/**
	 * This requires an attached parent and MarginLayoutParams. Parent height 1000, bottom margin
	 * 40 and view height 120 give 1000 - 40 - 60 = 900.
	 */
	private void updateMaxOffset()
	{
		// Distance from the parent's top to this view's center
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
		int bottomMargin = params.bottomMargin;
		int centerOffset = getHeight()/2;
		maxOffset = parentView.getHeight()-bottomMargin-centerOffset;
	}

	public void deferShowIfDetached()
	{
		// The flag is true only while the view has no cached parent.
		showOnAttach = parentView == null;
	}

	// Listener

	public interface SlideListener
	{
		void onStart();

		/**
		 * direction is -1 for a positive offset, 1 for a negative one and 0 when the slide did not
		 * move.
		 */
		void onSettle(int direction);

		void onMove(int yOffset, int maxOffset);

		void onRelease();
	}

	public void setOnLockSlideListener(SlideListener l)
	{
		this.listener = l;
	}

	protected void onSlideStarted()
	{
		startPressAnimation();
		if (listener != null) {
			listener.onStart();
		}
	}

	protected void onSlideMoved(int yOffset, int maxOffset)
	{
		if (listener != null) {
			listener.onMove(yOffset, maxOffset);
		}
	}

	protected void onSlideSettled(int direction)
	{
		if (listener != null) {
			listener.onSettle(direction);
		}
	}

	protected void onSlideReleased()
	{
		if (listener != null) {
			listener.onRelease();
		}
	}

}
