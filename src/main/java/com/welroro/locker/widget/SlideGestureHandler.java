package com.welroro.locker.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Handler for horizontal or vertical slide gesture on any view.
 */
public class SlideGestureHandler {
	private static final String TAG = SlideGestureHandler.class.getSimpleName();

	public interface TouchSlideListener {
		public void onTouchDown(MotionEvent ev, boolean aborted);

		public void onTouchUp(MotionEvent ev, boolean aborted);

		public void onXScroll(boolean xDragging, int dx);

		public void onYScroll(boolean yDragging, int dy);

		public void onXFling(boolean xDragging, boolean xScrolling, float vX, boolean isFlingX);

		public void onYFling(boolean yDragging, boolean yScrolling, float vY, boolean isFlingY);
	}

	public interface AxisScrollListener {
		public void onXScrollStep(int x, float velocityX, boolean xFinished, boolean touchActive);

		public void onYScrollStep(int y, float velocityY, boolean yFinished, boolean touchActive);

		public void onXScrollEnd(boolean xFinished, boolean touchActive);

		public void onYScrollEnd(boolean yFinished, boolean touchActive);
	}

	public interface ScrollEndCallback {
		public void onScrollFinished();
	}

	/**
	 * One instance is reused for every call, and each update recycles the previous copy, so an
	 * event from an earlier result must not be kept.
	 */
	public static class TouchResult {
		public boolean consumed;

		/** True when event is a copy owned by this result, which recycles it. */
		private boolean ownsCopy;
		private boolean interceptable;

		private boolean handled;
		public MotionEvent event;

		private TouchResult update(boolean consumed, boolean copyEventOnConsumed,
		                           boolean interceptable, boolean handled, MotionEvent touchEvent) {
			this.consumed = consumed;
			this.interceptable = interceptable;
			this.handled = handled;

			recycleCopy();
			if (consumed) {
				if (copyEventOnConsumed) {
					// Children get a cancel with the current coordinates so they drop the gesture
					// the handler has taken.
					event = MotionEvent.obtain(touchEvent);
					event.setAction(MotionEvent.ACTION_CANCEL);
					ownsCopy = true;
				} else {
					event = touchEvent;
					ownsCopy = false;
				}
			}
			return this;
		}

		public boolean isHandled() {
			// Recycles an owned copy, so callers must be finished with event before calling this.
			recycleCopy();
			return handled;
		}

		private void recycleCopy() {
			if (ownsCopy && null != event) {
				event.recycle();
				ownsCopy = false;
				event = null;
			}
		}
	}

	/** View on which we operate. */
	private final View view;
	/** Used to check if parent's interception was disabled yet. */
	private boolean parentInterceptDisabled;
	/** Touch events listener. */
	private final TouchSlideListener eventListener;
	/** Scrolled axes callbacks. */
	private final AxisScrollListener axisListener;

	/** Axis restriction: 0 for both, DIRECTION_UP for vertical only, DIRECTION_DOWN for horizontal only. */
	private final int direction;
	/** Scrolling min tilt angle on initial touch move. */
	private float tanAngle;
	/** Scrolling coordinates scaling. */
	private final float xScrollScale, yScrollScale;

	/**
	 * With DIRECTION_UP the x axis counts as done from every touch down, so only vertical
	 * callbacks fire. DIRECTION_DOWN does the same for y.
	 */
	protected static final int DIRECTION_UP = -1;
	protected static final int DIRECTION_DOWN = 1;

	/** Scrolling helper. */
	private final Scroller xScroller, yScroller;
	/** Velocity help for xScroll and yScroll. */
	private VelocityTracker velocityTracker;

	/** Down X position. */
	private int downRawX;
	/** Down Y position. */
	private int downRawY;
	/** Movement from the down X. */
	private int deltaX;
	/** Movement from the down Y. */
	private int deltaY;

	/** Touch result. */
	private final TouchResult touchResult;
	/** Touch slop: swipe recognizing threshold. */
	private final int touchSlop;

	/** When set, a drag on one axis ends the tracking of the other axis. */
	private final boolean bothAxes;
	/** Currently horizontal movement. */
	private boolean horizontalDrag;
	/** Currently vertical movement. */
	private boolean verticalDrag;
	/** X/Y movements (flings) are finished. */
	private boolean xVelocityDone, yVelocityDone;
	/** X/Y scroll animations were running on touch down. */
	private boolean xScrolling, yScrolling;
	/** True if user touching. */
	private boolean touchActive;
	/** Scaled min/max fling velocities. */
	private final int minFlingVelocity, maxFlingVelocity;
	/** Units for computing the X/Y velocities. */
	private final int xRange, yRange;
	/** True once the tap timeout has elapsed since touch down. */
	private boolean movedPastTap;
	/** Note last time for xScroll and yScroll */
	private long lastXScrollTime, lastYScrollTime, lastDownTime;
	/** True once a cancel event was sent to the children for the current drag. */
	private boolean gestureConsumed;

	/**
	 * Init of object for simultaneous vertical and horizontal scrolling.
	 *
	 * @param v        Host view.
	 * @param angle    Angle deciding between horizontal and vertical swipes.
	 * @param xScale   Scale of horizontal movements callback.
	 * @param yScale   Scale of vertical movements callback.
	 * @param minV     Units for computing the horizontal velocity.
	 * @param maxV     Units for computing the vertical velocity.
	 * @param xInterp  Interpolator for horizontal scrolling.
	 * @param yInterp  Interpolator for vertical scrolling.
	 * @param event    Touch events callback.
	 * @param axis     Axes scroll and fling callbacks.
	 * @param oneAxis  Whether a drag on one axis ends the tracking of the other axis.
	 */
	public SlideGestureHandler(View v, float angle, float xScale, float yScale, int minV, int maxV, Interpolator xInterp, Interpolator yInterp, TouchSlideListener event, AxisScrollListener axis, boolean oneAxis) {
		touchResult = new TouchResult();
		horizontalDrag = verticalDrag = xScrolling = yScrolling = xVelocityDone = yVelocityDone = false;
		parentInterceptDisabled = movedPastTap = gestureConsumed = false;

		view = v;
		// 45 degrees gives tanAngle 1.
		tanAngle = (float) Math.tan(Math.toRadians(angle));
		xScrollScale = xScale;
		yScrollScale = yScale;
		// minV and maxV become per-axis units in ms for computeCurrentVelocity: 80 yields pixels
		// per 80 ms, capped at maxFlingVelocity.
		xRange = minV;
		yRange = maxV;

		eventListener = event;
		axisListener = axis;

		xScroller = new Scroller(view.getContext(), xInterp);
		yScroller = new Scroller(view.getContext(), yInterp);

		bothAxes = oneAxis;
		direction = 0;

		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	/**
	 * Init for vertical or horizontal scrolling only.
	 *
	 * @param v          Host view.
	 * @param angle      Angle deciding between horizontal and vertical swipes.
	 * @param scale      Scale of movements callback.
	 * @param scrollV    Units for computing the velocity.
	 * @param interp     Interpolator for scrolling.
	 * @param event      Touch events callback.
	 * @param axis       Axis scroll and fling callbacks.
	 * @param horizontal Which axis to process: horizontal if true, vertical if false.
	 */
	public SlideGestureHandler(View v, float angle, float scale, int scrollV, Interpolator interp, TouchSlideListener event, AxisScrollListener axis, boolean horizontal) {
		touchResult = new TouchResult();
		horizontalDrag = verticalDrag = xScrolling = yScrolling = xVelocityDone = yVelocityDone = false;
		parentInterceptDisabled = movedPastTap = gestureConsumed = false;

		view = v;
		tanAngle = (float) Math.tan(Math.toRadians(angle));
		eventListener = event;
		axisListener = axis;

		// The unused axis gets scale 0, so its deltas always report 0; both scrollers are still
		// created.
		if (horizontal) {
			xScrollScale = scale;
			yScrollScale = 0f;
			xRange = scrollV;
			yRange = 0;
			xScroller = new Scroller(view.getContext(), interp);
			yScroller = new Scroller(view.getContext(), interp);
		} else {
			xScrollScale = 0f;
			yScrollScale = scale;
			xRange = 0;
			yRange = scrollV;
			xScroller = new Scroller(view.getContext(), interp);
			yScroller = new Scroller(view.getContext(), interp);
		}

		bothAxes = true;
		direction = horizontal ? DIRECTION_DOWN : DIRECTION_UP;

		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public TouchResult onDispatchTouch(MotionEvent e) {
		// Update velocity tracker
		if (!xVelocityDone || !yVelocityDone) {
			if (null == velocityTracker) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(e);
		}
		// Update down state of any new touch
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			touchActive = true;
			lastDownTime = SystemClock.elapsedRealtime();

			// Abort any previous scrolls
			xScrolling = !xScroller.isFinished();
			if (xScrolling) {
				xScroller.abortAnimation();
			}
			yScrolling = !yScroller.isFinished();
			if (yScrolling) {
				yScroller.abortAnimation();
			}
			horizontalDrag = verticalDrag = movedPastTap = false;
			// Reset velocity completion flags
			xVelocityDone = isDirectionUp();
			yVelocityDone = isDirectionDown();

			// Just reset touch movement trackers
			parentInterceptDisabled = false;
			deltaX = deltaY = 0;

			// Raw coordinates are screen-relative, so scrolling the container under the finger
			// does not change the deltas.
			downRawX = (int) e.getRawX();
			downRawY = (int) e.getRawY();

			gestureConsumed = false;
			// Runs after the reset so listeners see a fresh gesture.
			notifyDragStart(e);
		}
		// Always consumed with the original event and not interceptable: the view dispatches
		// normally, then calls onDispatchResult.
		return touchResult.update(true, false, false, false, e);
	}

	public boolean onDispatchResult(MotionEvent e, boolean dispatchResult) {
		boolean handled = true;
		// Handle events (after their children)
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Each axis reports its fling at most once per gesture; here any axis still open
				// is resolved.
				computeXVelocity(e);
				computeYVelocity(e);
				touchActive = false;
				handled = dispatchResult;
				break;
			case MotionEvent.ACTION_MOVE:
				deltaX = (int) e.getRawX() - downRawX;
				deltaY = (int) e.getRawY() - downRawY;
				if (horizontalDrag || verticalDrag) {
					requestParentNoIntercept();
					// In bothAxes mode, a drag on one axis at once resolves the other through its
					// fling callback.
					if (bothAxes) {
						if (horizontalDrag) {
							scrollXIfNeeded();
							computeYVelocity(e);
						} else if (verticalDrag) {
							scrollYIfNeeded();
							computeXVelocity(e);
						}
					} else {
						scrollXIfNeeded();
						scrollYIfNeeded();
					}
				} else if (bothAxes) {
					if (xScrolling) {
						requestParentNoIntercept();
						scrollXIfNeeded();
						dispatchResult = true;
					} else if (movedPastTap) {
						computeXVelocity(e);
					} else {
						scrollXIfNeeded();
						dispatchResult = true;
					}

					if (yScrolling) {
						requestParentNoIntercept();
						scrollYIfNeeded();
					} else if (movedPastTap) {
						computeYVelocity(e);
						handled = dispatchResult;
					} else {
						scrollYIfNeeded();
					}
				} else if (!xScrolling && !yScrolling) {
					if (movedPastTap) {
						computeXVelocity(e);
						computeYVelocity(e);
						handled = dispatchResult;
					} else {
						scrollXIfNeeded();
						scrollYIfNeeded();
					}
				} else {
					// A scroll was running at touch down: keep the parent from taking events and
					// follow the finger.
					requestParentNoIntercept();
					scrollXIfNeeded();
					scrollYIfNeeded();
				}
				break;
			default:
				handled = dispatchResult;
				break;
		}
		return handled;
	}

	public TouchResult onInterceptTouch(MotionEvent e) {
		// Once dragging, or when a scroll was caught at touch down, every event is intercepted
		// from the children.
		if (horizontalDrag || verticalDrag) {
			return touchResult.update(false, false, true, true, null);
		} else if (xScrolling || yScrolling) {
			return touchResult.update(false, false, true, true, null);
		}
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return touchResult.update(false, false, true, false, null);
			case MotionEvent.ACTION_MOVE:
				if (!movedPastTap) {
					// Only before the tap timeout can crossing the slop start an intercept; a
					// slower start leaves events with the children.
					movedPastTap = (SystemClock.elapsedRealtime() - lastDownTime) >= ViewConfiguration.getTapTimeout();
					if (!movedPastTap && (isHorizontalSwipe() || isVerticalSwipe())) {
						return touchResult.update(false, false, true, true, null);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return touchResult.update(false, false, true, false, null);
	}

	public boolean onInterceptResult(MotionEvent e, boolean interceptResult) {
		// interceptable is true after every onInterceptTouch, so super's result is ignored then.
		return touchResult.interceptable ? touchResult.isHandled() : interceptResult;
	}

	public TouchResult onTouch(MotionEvent e) {
		if (!horizontalDrag && !verticalDrag) {
			boolean h = isHorizontalSwipe();
			boolean v = isVerticalSwipe();
			if (h && v) {
				// Diagonal swipe: the deltas and the tilt angle decide the axis
				if (Math.abs(deltaY) < (Math.abs(deltaX) * tanAngle)) {
					horizontalDrag = true;
				} else {
					verticalDrag = true;
				}
			} else if (h) {
				horizontalDrag = true;
			} else if (v) {
				verticalDrag = true;
			}
		}

		switch (e.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (horizontalDrag || verticalDrag) {
					// Send a single cancel event to the children once a drag starts
					touchResult.update(!gestureConsumed, true, true, true, e);
					// On later events consumed is false, so no copy is made and the handled flag
					// (true) is returned.
					gestureConsumed = true;
					return touchResult;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (horizontalDrag || verticalDrag) {
					touchResult.update(!gestureConsumed, true, true, true, e);
					gestureConsumed = true;
					return touchResult;
				}
                break;
		}
		// No drag: the view's own onTouchEvent result decides.
		return touchResult.update(true, false, false, false, e);
	}

	public boolean onTouchResult(MotionEvent e, boolean touchResult) {
		// During a drag this returns true and recycles the cancel copy after super has used it.
		return this.touchResult.interceptable ? this.touchResult.isHandled() : touchResult;
	}

	// ========================== Internal event callbacks and helpers ==========================

	/**
	 * Disables the parent's interception once per gesture.
	 */
	private void requestParentNoIntercept() {
		ViewParent parent = view.getParent();
		// The flag is reset on every ACTION_DOWN, so at most one request is sent per gesture.
		if (!parentInterceptDisabled && null != parent) {
			parent.requestDisallowInterceptTouchEvent(true);
			parentInterceptDisabled = true;
		}
	}

	private boolean isHorizontalSwipe() {
		// Deltas are signed; their magnitude must reach the platform touch slop. An axis excluded
		// by direction never qualifies.
		return !isDirectionUp() && Math.abs(deltaX) >= touchSlop;
	}

	private boolean isVerticalSwipe() {
		return !isDirectionDown() && Math.abs(deltaY) >= touchSlop;
	}

	private boolean isDirectionUp() {
		return direction == DIRECTION_UP;
	}

	private boolean isDirectionDown() {
		return direction == DIRECTION_DOWN;
	}

	/**
	 * Notifies the touch down for each axis that is still tracked.
	 */
	protected void notifyDragStart(MotionEvent ev) {
		// The x axis reports through onTouchDown and the y axis through onTouchUp. aborted says
		// whether this down stopped a scroll on that axis.
		if (!xVelocityDone) {
			notifyTouchDown(ev);
		}
		if (!yVelocityDone) {
			notifyTouchUp(ev);
		}
	}

	protected void scrollXIfNeeded() {
		if (!xVelocityDone) {
			notifyXScroll();
		}
	}

	protected void scrollYIfNeeded() {
		if (!yVelocityDone) {
			notifyYScroll();
		}
	}

	private void computeXVelocity(MotionEvent e) {
		if (!xVelocityDone) {
			// Velocity in pixels per xRange ms, capped at maxFlingVelocity, read for the first
			// pointer.
			velocityTracker.computeCurrentVelocity(xRange, maxFlingVelocity);
			notifyXFling(velocityTracker.getXVelocity(e.getPointerId(0)));
			xVelocityDone = true;
			clearVelocityIfDone();
		}
	}

	private void computeYVelocity(MotionEvent e) {
		if (!yVelocityDone) {
			velocityTracker.computeCurrentVelocity(yRange, maxFlingVelocity);
			notifyYFling(velocityTracker.getYVelocity(e.getPointerId(0)));
			yVelocityDone = true;
			clearVelocityIfDone();
		}
	}

	private void clearVelocityIfDone() {
		if (xVelocityDone && yVelocityDone) {
			// Cleared once both axes are resolved, so the next gesture starts empty.
			velocityTracker.clear();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// The tracker is recycled only here, when the handler is finalized.
		if (null != velocityTracker) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	// ============================= Touch event callbacks and helpers =============================

	/**
	 * Touch down callback for the horizontal axis.
	 *
	 * @param e Touch event.
	 */
	protected void notifyTouchDown(MotionEvent e) {
		eventListener.onTouchDown(e, xScrolling);
	}

	protected void notifyTouchUp(MotionEvent e) {
		eventListener.onTouchUp(e, yScrolling);

	}

	protected void notifyXScroll() {
		// Scaled before truncation: deltaX 45 at scale 0.5 gives 22.
		eventListener.onXScroll(horizontalDrag, (int) (deltaX * xScrollScale));
	}

	protected void notifyYScroll() {
		eventListener.onYScroll(verticalDrag, (int) (deltaY * yScrollScale));
	}

	protected void notifyXFling(float vX) {
		eventListener.onXFling(horizontalDrag, xScrolling, vX, horizontalDrag && Math.abs(vX) > minFlingVelocity);
	}

	protected void notifyYFling(float vY) {
		// Counts as a fling only during a vertical drag and above the platform minimum, compared
		// with the value in yRange units.
		eventListener.onYFling(verticalDrag, yScrolling, vY, verticalDrag && Math.abs(vY) > minFlingVelocity);
	}

	// =============================== Scrolling interactions and helpers ===============================

	public void scrollXTo(int x, int targetX) {
		scrollXTo(x, targetX, null);
	}

	public void scrollXTo(int x, int targetX, ScrollEndCallback finished) {
		if (AnimationUtils.currentAnimationTimeMillis() - lastXScrollTime > 250L) {
			xScroller.startScroll(x, 0, targetX - x, 0);
			if (null != finished) {
				finished.onScrollFinished();
			} else {
				view.invalidate();
			}
		} else {
			if (!xScroller.isFinished()) {
				xScroller.abortAnimation();
			}
			axisListener.onXScrollStep(targetX, 0.f, xVelocityDone, touchActive);
		}
		lastXScrollTime = AnimationUtils.currentAnimationTimeMillis();
	}

	public void scrollYTo(int y, int targetY) {
		scrollYTo(y, targetY, null);
	}

	public void scrollYTo(int y, int targetY, ScrollEndCallback finished) {
		// Calls less than 250 ms apart skip the scroller and jump straight to targetY with zero
		// velocity. The timestamp updates on every call, so during a steady drag only the first
		// move animates.
		if (AnimationUtils.currentAnimationTimeMillis() - lastYScrollTime > 250L) {
			yScroller.startScroll(0, y, 0, targetY - y);
			// finished runs right after the scroll starts, in place of invalidate; it does not
			// wait for the scroll to end.
			if (null != finished) {
				finished.onScrollFinished();
			} else {
				view.invalidate();
			}
		} else {
			if (!yScroller.isFinished()) {
				yScroller.abortAnimation();
			}
			// No onYScrollEnd is sent on this path.
			axisListener.onYScrollStep(targetY, 0.f, yVelocityDone, touchActive);
		}
		lastYScrollTime = AnimationUtils.currentAnimationTimeMillis();
	}

	public void scrollXDuration(int x, int targetX, int duration) {
		scrollXDuration(x, targetX, duration, null);
	}

	public void scrollXDuration(int x, int targetX, int duration, ScrollEndCallback finished) {
		xScroller.startScroll(x, 0, targetX - x, 0, duration);
		if (null != finished) {
			finished.onScrollFinished();
		} else {
			view.invalidate();
		}
	}

	public void scrollYDuration(int y, int targetY, int duration) {
		scrollYDuration(y, targetY, duration, null);
	}

	public void scrollYDuration(int y, int targetY, int duration, ScrollEndCallback finished) {
		yScroller.startScroll(0, y, 0, targetY - y, duration);
		if (null != finished) {
			finished.onScrollFinished();
		} else {
			view.invalidate();
		}
	}

	public void computeScrolls() {
		// Steps both scrollers by one frame; the view calls this from computeScroll.
		computeXScroll(null);
		computeYScroll(null);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void computeXScroll(ScrollEndCallback finished) {
		if (xScroller.computeScrollOffset()) {
			// getCurrVelocity needs API 14; older versions report 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				axisListener.onXScrollStep(xScroller.getCurrX(), xScroller.getCurrVelocity(), xVelocityDone, touchActive);
			} else {
				axisListener.onXScrollStep(xScroller.getCurrX(), 0.f, xVelocityDone, touchActive);
			}
			if (null != finished) {
				finished.onScrollFinished();
			} else {
				view.invalidate();
			}
			if (xScroller.isFinished()) {
				axisListener.onXScrollEnd(xVelocityDone, touchActive);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void computeYScroll(ScrollEndCallback finished) {
		if (yScroller.computeScrollOffset()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				axisListener.onYScrollStep(yScroller.getCurrY(), yScroller.getCurrVelocity(), yVelocityDone, touchActive);
			} else {
				axisListener.onYScrollStep(yScroller.getCurrY(), 0.f, yVelocityDone, touchActive);
			}
			if (null != finished) {
				finished.onScrollFinished();
			} else {
				view.invalidate();
			}
			// The end is reported from the frame that finishes the scroller. abortAnimation skips
			// this, so aborted scrolls send no end.
			if (yScroller.isFinished()) {
				axisListener.onYScrollEnd(yVelocityDone, touchActive);
			}
		}
	}

	public boolean abortXScroll() {
		if (xScroller.isFinished()) {
			return true;
		} else {
			xScroller.abortAnimation();
			return false;
		}
	}

	/**
	 * Returns true if nothing was running, false if a scroll had to be stopped.
	 */
	public boolean abortYScroll() {
		if (yScroller.isFinished()) {
			return true;
		} else {
			yScroller.abortAnimation();
			return false;
		}
	}
}
