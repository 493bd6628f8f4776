/*
 * A two-state switch drawn right of the button's text: a track drawable with a thumb drawable
 * sliding across it, carrying the on or off text as a StaticLayout. onMeasure sizes track and
 * thumb from the wider label and paddings, onLayout places the track against the right padding by
 * vertical gravity, and onDraw paints track, thumb and label at thumbPosition. onTouchEvent moves
 * through idle, down and dragging modes; a drag moves thumbPosition within
 * 0..getThumbScrollRange(), and on release stopDrag picks the state from fling velocity or thumb
 * position. setChecked snaps the thumb to an end.
 */
package com.zendara.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;

import com.zendara.tools.locker.R;
import com.zendara.tools.locker.ResourceIds;

/**
 * A Switch is a two-state toggle switch widget. The user may drag the "thumb"
 * back and forth to choose the selected option, or simply tap to toggle as if
 * it were a checkbox. The {@link #setTextOff off} and {@link #setTextOn on}
 * text is drawn on the thumb.
 */
public class Switch extends CompoundButton {
	/**
	 * Thumb offset in pixels from the track's inner left edge: 0 when off, getThumbScrollRange()
	 * when on, in between only while dragging.
	 */
	private float thumbPosition;

	/**
	 * One of the TOUCH_MODE_ constants; it leaves IDLE only when a press lands on the thumb.
	 */
	private int touchMode;
	private int touchSlop;
	private float downX;
	private float downY;
	private int minFlingVelocity;

	/**
	 * Every touch event is added to this one tracker; stopDrag reads its velocity when a drag
	 * ends.
	 */
	@SuppressLint("Recycle")
	private VelocityTracker velocityTracker = VelocityTracker.obtain();

	private static final int TOUCH_MODE_IDLE = 0;

	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_DRAGGING = 2;

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private int switchMinWidth;
	private int switchPadding;
	private int thumbWidth;

	private int switchLeft;
	private int switchRight;
	private int switchBottom;
	private int switchTop;
	private int switchWidth;
	private int switchHeight;
	private int thumbTextPadding;
	private Drawable thumbDrawable;
	private Drawable trackDrawable;

	private ColorStateList textColors;

	private Layout onLayout;
	private Layout offLayout;

	private CharSequence textOn = "";
	private CharSequence textOff = "";

	/**
	 * Scratch rect shared by several methods, each refilling it from the track or thumb padding it
	 * needs before reading it.
	 */
	private final Rect thumbPadding = new Rect();
	private TextPaint textPaint;

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.switchStyle);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		textPaint.density = dm.density;

		// Indices follow ResourceIds.Styleable.Switch: thumb, track, thumb text padding, minimum
		// width, then the gap between text and switch.
		final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.Switch, defStyle, 0);
		thumbDrawable = a.getDrawable(0);
		trackDrawable = a.getDrawable(1);
		thumbTextPadding = a.getDimensionPixelSize(2, 0);
		switchMinWidth = a.getDimensionPixelSize(3, 0);
		switchPadding = a.getDimensionPixelSize(4, 0);

		a.recycle();

		final ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();

		// Refresh display with current params
		refreshDrawableState();
		// Re-applies the checked state so thumbPosition and drawable state match it once the
		// fields exist.
		setChecked(isChecked());
	}

	/**
	 * Sets the typeface of the text drawn on the thumb.
	 */
	public void setSwitchTypeface(Typeface tf) {
		if (textPaint.getTypeface() != tf) {
			textPaint.setTypeface(tf);

			requestLayout();
			invalidate();
		}
	}

	/**
	 * Returns the text displayed when the button is in the checked state.
	 */
	public CharSequence getTextOn() {
		return textOn;
	}

	/**
	 * Sets the text displayed when the button is in the checked state.
	 */
	public void setTextOn(CharSequence textOn) {
		this.textOn = textOn;
		onLayout = null;
		requestLayout();
	}

	/**
	 * Returns the text displayed when the button is not in the checked state.
	 */
	public CharSequence getTextOff() {
		return textOff;
	}

	/**
	 * Sets the text displayed when the button is not in the checked state.
	 */
	public void setTextOff(CharSequence textOff) {
		this.textOff = textOff;
		offLayout = null;
		requestLayout();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Labels are rebuilt lazily here after setTextOn or setTextOff clears them.
		if (onLayout == null) {
			onLayout = makeLayout(textOn);
		}

		if (offLayout == null) {
			offLayout = makeLayout(textOff);
		}

		trackDrawable.getPadding(thumbPadding);

		final int maxTextWidth = Math.max(onLayout.getWidth(), offLayout.getWidth());
		// Example: labels 40 and 30 px wide, thumbTextPadding 6, track padding 2 each side,
		// minimum 100 give 40*2+24+4 = 108, so switchWidth 108 and thumbWidth 52; the scroll range
		// is then 108-52-2-2 = 52.
		final int switchWidth = Math.max(switchMinWidth, maxTextWidth * 2 + thumbTextPadding * 4 + thumbPadding.left
				+ thumbPadding.right);
		final int switchHeight = trackDrawable.getIntrinsicHeight();

		thumbWidth = maxTextWidth + thumbTextPadding * 2;
		this.switchWidth = switchWidth;
		this.switchHeight = switchHeight;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int measuredHeight = getMeasuredHeight();
		// The view is made at least as tall as the track's intrinsic height.
		if (measuredHeight < switchHeight) {
			setMeasuredDimension(getMeasuredWidthAndState(), switchHeight);
		}
	}

	@Override
	public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.onPopulateAccessibilityEvent(event);

		final Layout layout = isChecked() ? onLayout : offLayout;
		if (layout != null && !TextUtils.isEmpty(layout.getText())) {
			event.getText().add(layout.getText());
		}
	}

	private Layout makeLayout(CharSequence text) {
		// Width is the label's rounded-up desired width, so each label lays out on one line.
		final int w = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
		return new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
	}

	/**
	 * @return true if (x, y) is within the target area of the switch thumb
	 */
	private boolean hitThumb(float x, float y) {
		thumbDrawable.getPadding(thumbPadding);
		final int thumbTop = switchTop - touchSlop;
		// Left, top and bottom edges are pushed out by touchSlop; the right edge lands at
		// switchLeft plus thumb position plus thumbWidth plus thumb padding, because the slop
		// taken off thumbLeft is added back.
		final int thumbLeft = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
		final int thumbRight = thumbWidth + thumbLeft + thumbPadding.left + thumbPadding.right + touchSlop;
		final int thumbBottom = switchBottom + touchSlop;
		return x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		velocityTracker.addMovement(ev);
		final int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();
			// A press off the thumb, or while disabled, leaves touchMode idle and is handled by
			// CompoundButton as a tap that toggles on release.
			if (isEnabled() && hitThumb(x, y)) {
				touchMode = TOUCH_MODE_DOWN;
				downX = x;
				downY = y;
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			switch (touchMode) {
			case TOUCH_MODE_IDLE:
				// Didn't target the thumb, treat normally.
				break;

			case TOUCH_MODE_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();
				// Moving more than touchSlop on either axis turns the press into a drag; the
				// parent is told not to intercept and the origin is reset so the thumb does not
				// jump by the slop distance.
				if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
					touchMode = TOUCH_MODE_DRAGGING;
					getParent().requestDisallowInterceptTouchEvent(true);
					downX = x;
					downY = y;
					return true;
				}
				break;
			}

			case TOUCH_MODE_DRAGGING: {
				final float x = ev.getX();
				final float dx = x - downX;
				// The thumb follows the finger but is clamped to 0..getThumbScrollRange(); downX
				// advances only when the thumb actually moved.
				final float newPos = Math.max(0, Math.min(thumbPosition + dx, getThumbScrollRange()));
				if (newPos != thumbPosition) {
					thumbPosition = newPos;
					downX = x;
					invalidate();
				}
				return true;
			}
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// An ending drag is consumed here, so CompoundButton never sees the up event and does
			// not also toggle as a click.
			if (touchMode == TOUCH_MODE_DRAGGING) {
				stopDrag(ev);
				return true;
			}
			touchMode = TOUCH_MODE_IDLE;
			velocityTracker.clear();
			break;
		}
		}

		return super.onTouchEvent(ev);
	}

	private void cancelParentTouch(MotionEvent ev) {
		// A cancel copy makes CompoundButton clear its pressed state without performing a click.
		final MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void stopDrag(MotionEvent ev) {
		touchMode = TOUCH_MODE_IDLE;

		// Commit the change if the event is up and not canceled and the switch
		// has not been disabled during the drag.
		final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

		cancelParentTouch(ev);

		if (commitChange) {
			// Velocity is in pixels per second. A horizontal fling faster than minFlingVelocity
			// decides by direction, rightward meaning on; slower releases use the thumb's
			// position. A cancel, or a switch disabled mid-drag, re-applies the current state and
			// snaps the thumb back.
			velocityTracker.computeCurrentVelocity(1000);

			final float xVel = velocityTracker.getXVelocity();
			boolean newState;
			if (Math.abs(xVel) > minFlingVelocity) {
				newState = xVel > 0;
			} else {
				newState = getTargetCheckedState();
			}

			commitChecked(newState);
		} else {
			commitChecked(isChecked());
		}
	}

	private void commitChecked(boolean checked) {
		setChecked(checked);
	}

	private boolean getTargetCheckedState() {
		// Example: with a scroll range of 52 the midpoint is 26, so a thumb at 26 or more means
		// on.
		return thumbPosition >= (getThumbScrollRange() / 2);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Position comes from isChecked() rather than the argument, because a listener run by
		// super.setChecked may already have changed the state again.
		thumbPosition = isChecked() ? getThumbScrollRange() : 0;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Re-snaps the thumb now that onMeasure has set the widths; before the first measure they
		// are 0.
		thumbPosition = isChecked() ? getThumbScrollRange() : 0;

		final int switchRight = getWidth() - getPaddingRight();
		final int switchLeft = switchRight - switchWidth;

		int switchTop = 0;
		int switchBottom = 0;
		// Example for CENTER_VERTICAL: top padding 4, height 48, bottom padding 4 and track height
		// 30 give top (4+48-4)/2-15 = 9 and bottom 39. Unlisted gravities fall to the TOP case.
		switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
		default:
		case Gravity.TOP:
			switchTop = getPaddingTop();
			switchBottom = switchTop + switchHeight;
			break;

		case Gravity.CENTER_VERTICAL:
			switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 - switchHeight / 2;
			switchBottom = switchTop + switchHeight;
			break;

		case Gravity.BOTTOM:
			switchBottom = getHeight() - getPaddingBottom();
			switchTop = switchBottom - switchHeight;
			break;
		}

		this.switchLeft = switchLeft;
		this.switchTop = switchTop;
		this.switchBottom = switchBottom;
		this.switchRight = switchRight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final Rect padding = thumbPadding;
		final int switchLeft = this.switchLeft;
		final int switchTop = this.switchTop;
		final int switchRight = this.switchRight;
		final int switchBottom = this.switchBottom;

		trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
		trackDrawable.draw(canvas);

		canvas.save();

		trackDrawable.getPadding(padding);

		final int switchInnerLeft = switchLeft + padding.left;
		final int switchInnerTop = switchTop + padding.top;
		final int switchInnerRight = switchRight - padding.right;
		final int switchInnerBottom = switchBottom - padding.bottom;
		// Clipping to the track's inner width keeps thumb and label inside the track horizontally
		// while keeping its full height.
		canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);

		thumbDrawable.getPadding(padding);

		final int thumbPos = (int) (thumbPosition + 0.5f);
		// The thumb bounds extend left by the thumb's own padding so its visible body starts at
		// the inner left edge plus thumbPos.
		final int thumbLeft = switchInnerLeft - padding.left + thumbPos;
		final int thumbRight = switchInnerLeft + thumbPos + thumbWidth + padding.right;

		thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
		thumbDrawable.draw(canvas);

		// The label follows which half the thumb is in, so during a drag it flips at the midpoint,
		// not on commit; it is then centred on the thumb.
		final Layout switchText = getTargetCheckedState() ? onLayout : offLayout;
		if (textColors != null) {
			textPaint.setColor(textColors.getColorForState(getDrawableState(), textColors.getDefaultColor()));
		}
		textPaint.drawableState = getDrawableState();
		canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2, (switchInnerTop + switchInnerBottom) / 2
				- switchText.getHeight() / 2);
		switchText.draw(canvas);

		canvas.restore();
	}

	@Override
	public int getCompoundPaddingRight() {
		// Reserves room on the right for the track, plus switchPadding when there is text, so the
		// button's text lays out left of the switch.
		int padding = super.getCompoundPaddingRight() + switchWidth;
		if (!TextUtils.isEmpty(getText())) {
			padding += switchPadding;
		}
		return padding;
	}

	private int getThumbScrollRange() {
		// The track can still be null when setChecked runs from the super constructor; the range
		// is then 0.
		if (trackDrawable == null) {
			return 0;
		}

		trackDrawable.getPadding(thumbPadding);
		return switchWidth - thumbWidth - thumbPadding.left - thumbPadding.right;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot holds state_checked so thumb and track selectors can react to the checked
		// state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		final int[] myDrawableState = getDrawableState();

		// Set the state of the Drawable
		// Drawable may be null when checked state is set from XML, from super
		// constructor
		if (thumbDrawable != null) {
			thumbDrawable.setState(myDrawableState);
		}
		if (trackDrawable != null) {
			trackDrawable.setState(myDrawableState);
		}

		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Claiming the thumb and track lets their invalidation and scheduling requests through for
		// this view.
		return super.verifyDrawable(who) || who == thumbDrawable || who == trackDrawable;
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		// Skips any state-transition animation on the thumb and track.
		thumbDrawable.jumpToCurrentState();
		trackDrawable.jumpToCurrentState();
	}
}
