/*
 * Builds a slide-to-unlock strip: a centred ring with two arrows on each side, a full-size frame
 * holding a LockView at its centre, and two 48dp image buttons pinned to the left and right edges.
 * The view registers itself as the LockView's slide listener. It updates its own visuals and then
 * forwards each callback to an optional outer listener. Arrows are hidden when a slide starts and
 * shown when it ends, and a release or settle replays a show animation on one side button. The
 * arrow animators are inflated on the first call to startArrowAnimation, which runs when the
 * window gains focus or a side button is clicked.
 */
package com.welroro.locker.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.zendara.tools.locker.R;

public class UnlockSlideView extends RelativeLayout implements LockView.SlideListener {

	private static final String TAG = UnlockSlideView.class.getSimpleName();

	private ImageView unlockButton;
	private ImageView newsButton;
	private ImageView ringView;
	private ImageView leftArrowInner;
	private ImageView leftArrowOuter;
	private ImageView rightArrowInner;
	private ImageView rightArrowOuter;
	private LockView lockView;
	private Animator newsShowAnimator;
	private Animator unlockShowAnimator;
	private Animator ringAnimator;
	private Animator leftArrowInnerAnimator;
	private Animator rightArrowInnerAnimator;
	private Animator leftArrowOuterAnimator;
	private Animator rightArrowOuterAnimator;
	private LockView.SlideListener lockSlideListener;


	public UnlockSlideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UnlockSlideView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(final Context context) {
		// Every size below comes from this 48dp value. At density 2.0 it is 96px, which gives an
		// arrow margin of 16px and a side-button padding of 24px.
		final int buttonWidth = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 48, this.getResources().getDisplayMetrics());

		final int arrowMarginHorizontal = buttonWidth / 6;
		// The five ids are consecutive from one fixed base so that the LEFT_OF and RIGHT_OF rules
		// can name siblings. Each id must be set before getId() is used in a rule.
		final int ringParentId = -252645376;
		final int ringId = ringParentId + 0;
		final int leftInnerArrowId = ringParentId + 1;
		final int leftOuterArrowId = ringParentId + 2;
		final int rightInnerArrowId = ringParentId + 3;
		final int rightOuterArrowId = ringParentId + 4;

		{
			ringView = new ImageView(context);
			ringView.setScaleType(ScaleType.CENTER);
			ringView.setClickable(false);
			ringView.setFocusable(false);
			ringView.setFocusableInTouchMode(false);
			ringView.setBackgroundResource(R.drawable.lock_btn_ring_s);
			ringView.setId(ringId);

			RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
			ringParams.addRule(CENTER_IN_PARENT);

			leftArrowInner = new ImageView(context);
			leftArrowInner.setScaleType(ScaleType.CENTER);
			leftArrowInner.setClickable(false);
			leftArrowInner.setFocusable(false);
			leftArrowInner.setFocusableInTouchMode(false);
			leftArrowInner.setImageResource(R.drawable.unlock_arrow_left);
			leftArrowInner.setId(leftInnerArrowId);
			RelativeLayout.LayoutParams leftInnerParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftInnerParams.addRule(CENTER_VERTICAL);
			// The inner arrow is spaced from the ring by arrowMarginHorizontal. The outer arrow
			// sits directly left of the inner one with no margin, and the right side mirrors this.
			leftInnerParams.addRule(LEFT_OF, ringView.getId());
			leftInnerParams.rightMargin = arrowMarginHorizontal;

			leftArrowOuter = new ImageView(context);
			leftArrowOuter.setScaleType(ScaleType.CENTER);
			leftArrowOuter.setClickable(false);
			leftArrowOuter.setFocusable(false);
			leftArrowOuter.setFocusableInTouchMode(false);
			leftArrowOuter.setImageResource(R.drawable.unlock_arrow_left);
			leftArrowOuter.setId(leftOuterArrowId);
			RelativeLayout.LayoutParams leftOuterParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftOuterParams.addRule(CENTER_VERTICAL);
			leftOuterParams.addRule(LEFT_OF, leftArrowInner.getId());

			rightArrowInner = new ImageView(context);
			rightArrowInner.setScaleType(ScaleType.CENTER);
			rightArrowInner.setClickable(false);
			rightArrowInner.setFocusable(false);
			rightArrowInner.setFocusableInTouchMode(false);
			rightArrowInner.setImageResource(R.drawable.unlock_arrow_right);
			rightArrowInner.setId(rightInnerArrowId);
			RelativeLayout.LayoutParams rightInnerParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightInnerParams.addRule(CENTER_VERTICAL);
			rightInnerParams.addRule(RIGHT_OF, ringView.getId());
			rightInnerParams.leftMargin = arrowMarginHorizontal;

			rightArrowOuter = new ImageView(context);
			rightArrowOuter.setScaleType(ScaleType.CENTER);
			rightArrowOuter.setClickable(false);
			rightArrowOuter.setFocusable(false);
			rightArrowOuter.setFocusableInTouchMode(false);
			rightArrowOuter.setImageResource(R.drawable.unlock_arrow_right);
			rightArrowOuter.setId(rightOuterArrowId);
			RelativeLayout.LayoutParams rightOuterParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightOuterParams.addRule(CENTER_VERTICAL);
			rightOuterParams.addRule(RIGHT_OF, rightArrowInner.getId());

			// Child order sets drawing order, because later children draw on top. On SDK 16 and
			// lower the ring is drawn under the arrows; above that it is added last and drawn over
			// them.
			if (Build.VERSION.SDK_INT <= 16) {
				addViewInLayout(ringView, -1, ringParams);
				addViewInLayout(leftArrowInner, -1, leftInnerParams);
				addViewInLayout(leftArrowOuter, -1, leftOuterParams);
				addViewInLayout(rightArrowInner, -1, rightInnerParams);
				addViewInLayout(rightArrowOuter, -1, rightOuterParams);
			} else {
				addViewInLayout(leftArrowOuter, -1, leftOuterParams);
				addViewInLayout(leftArrowInner, -1, leftInnerParams);
				addViewInLayout(rightArrowOuter, -1, rightOuterParams);
				addViewInLayout(rightArrowInner, -1, rightInnerParams);
				addViewInLayout(ringView, -1, ringParams);
			}
		}

		{
			// The frame fills the parent (-1 is MATCH_PARENT) and is added after the ring and
			// arrows, so the centred LockView draws above them. The side buttons are added later
			// still, so they draw over the frame and receive touches before it.
			FrameLayout frameLayout = new FrameLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
			lockView = new LockView(context);
			FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(buttonWidth, buttonWidth);
			iconParams.gravity = Gravity.CENTER;
			frameLayout.addView(lockView, iconParams);
			addViewInLayout(frameLayout, -1, params);
		}

		int padding = buttonWidth / 4;
		newsButton = new ImageView(context);
		newsButton.setScaleType(ScaleType.CENTER);
		// The click starts the arrows only if they are not already running, then replays the show
		// animation on this button.
		newsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startArrowAnimation(false);
				showNewsButton();
			}
		});
		RelativeLayout.LayoutParams newsParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		newsParams.leftMargin = padding;
		newsParams.addRule(ALIGN_PARENT_LEFT);
		newsParams.addRule(CENTER_VERTICAL);
		newsButton.setImageResource(R.drawable.unlock_to_news);
		addViewInLayout(newsButton, -1, newsParams);

		unlockButton = new ImageView(context);
		unlockButton.setScaleType(ScaleType.CENTER);
		unlockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startArrowAnimation(false);
				showUnlockButton();
			}
		});
		RelativeLayout.LayoutParams unlockParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		unlockParams.rightMargin = padding;
		unlockParams.addRule(ALIGN_PARENT_RIGHT);
		unlockParams.addRule(CENTER_VERTICAL);
		unlockButton.setImageResource(R.drawable.unlock);
		addViewInLayout(unlockButton, -1, unlockParams);

		// This is the distance from the right border to the unlock button's centre: its right
		// margin plus half its width. For example 24 + 48 = 72px at density 2.0.
		int unlockTouchExtent = buttonWidth / 2 + padding;
		lockView.setUnlockIconCenterToBorder(unlockTouchExtent);
		lockView.setOnLockSlideListener(this);
		afterInit();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Gaining focus forces all arrow animations to restart from their first frame. Losing
		// focus leaves them as they are.
		if (hasWindowFocus) {
			startArrowAnimation(true);
		}
	}

	@Override
	public void onSlideStart() {
		// hideArrows ends the arrow animators before hiding the views, so the arrows stay hidden
		// while the slide is in progress.
		hideArrows();
		if (lockSlideListener != null) {
			lockSlideListener.onSlideStart();
		}
	}

	@Override
	public void onSlideReleased(boolean toUnlock) {
		// A true result replays the show animation on the left button; false replays it on the
		// right button. onSlideSettled makes the same choice.
		if (toUnlock) {
			showNewsButton();
		} else {
			showUnlockButton();
		}
		if (lockSlideListener != null) {
			lockSlideListener.onSlideReleased(toUnlock);
		}
	}

	@Override
	public void onSlideSettled(boolean settleToUnlock) {
		if (settleToUnlock) {
			showNewsButton();
		} else {
			showUnlockButton();
		}
		if (lockSlideListener != null) {
			lockSlideListener.onSlideSettled(settleToUnlock);
		}
	}

	@Override
	public void onSlideOffset(int offset) {
		if (lockSlideListener != null) {
			lockSlideListener.onSlideOffset(offset);
		}
	}

	@Override
	public void onSlideShift(int direction) {
		// The LockView's scroll is reset before the shift direction is forwarded.
		resetLock();
		if (lockSlideListener != null) {
			lockSlideListener.onSlideShift(direction);
		}
	}

	@Override
	public void onSlideEnd() {
		showArrows();
		if (lockSlideListener != null) {
			lockSlideListener.onSlideEnd();
		}
	}

	// Public

	public void setActionDrawableId(int resId) {
		newsButton.setImageResource(resId);
	}

	/**
	 * Also called from onSlideShift, so any outer caller gets the same reset the internal shift
	 * path uses.
	 */
	public void resetLock() {
		lockView.resetScroll();
		afterInit();
	}

	public void setOnLockSlideListener(LockView.SlideListener listener) {
		// May be null. Every forwarding callback checks for null before calling it.
		this.lockSlideListener = listener;
	}

	// Helpers

	private void afterInit() {
		// Noop
	}

	private void showNewsButton() {
		if (newsShowAnimator == null) {
			// Inflated once and bound to the button. Both buttons use the same resource, but each
			// gets its own instance, so their animations run independently.
			newsShowAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.unlock_btn_show);
			newsShowAnimator.setTarget(newsButton);
		}
		// Cancelling first makes a repeated call restart the animation from the beginning.
		newsShowAnimator.cancel();
		newsShowAnimator.start();
	}

	private void showUnlockButton() {
		if (unlockShowAnimator == null) {
			unlockShowAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.unlock_btn_show);
			unlockShowAnimator.setTarget(unlockButton);
		}
		unlockShowAnimator.cancel();
		unlockShowAnimator.start();
	}

	private void showArrows() {
		// Only the ring's visibility is checked. showArrows and hideArrows always change all five
		// views together, so the ring stands for the whole group.
		if (ringView.getVisibility() != View.VISIBLE) {
			ringView.setVisibility(View.VISIBLE);
			leftArrowInner.setVisibility(View.VISIBLE);
			leftArrowOuter.setVisibility(View.VISIBLE);
			rightArrowInner.setVisibility(View.VISIBLE);
			rightArrowOuter.setVisibility(View.VISIBLE);
		}
	}

	private void startArrowAnimation(boolean force) {
		showArrows();
		// All five animators are created together, so a non-null ringAnimator means the other four
		// exist too.
		if (ringAnimator == null) {
			ringAnimator = AnimatorInflater.loadAnimator(this.getContext(), R.animator.lock_arrow_ring);
			ringAnimator.setTarget(ringView);

			leftArrowInnerAnimator = AnimatorInflater.loadAnimator(this.getContext(), R.animator.lock_arrow);
			leftArrowInnerAnimator.setTarget(leftArrowInner);

			leftArrowOuterAnimator = AnimatorInflater.loadAnimator(this.getContext(), R.animator.lock_arrow_1);
			leftArrowOuterAnimator.setTarget(leftArrowOuter);

			rightArrowInnerAnimator = AnimatorInflater.loadAnimator(this.getContext(), R.animator.lock_arrow);
			rightArrowInnerAnimator.setTarget(rightArrowInner);

			rightArrowOuterAnimator = AnimatorInflater.loadAnimator(this.getContext(), R.animator.lock_arrow_1);
			rightArrowOuterAnimator.setTarget(rightArrowOuter);
		}
		// force cancels and restarts every arrow animation. Otherwise they are started only when
		// the ring animator has not started, so repeated clicks do not reset animations already in
		// progress.
		if (force) {
			ringAnimator.cancel();
			leftArrowInnerAnimator.cancel();
			leftArrowOuterAnimator.cancel();
			rightArrowInnerAnimator.cancel();
			rightArrowOuterAnimator.cancel();
			ringAnimator.start();
			leftArrowInnerAnimator.start();
			leftArrowOuterAnimator.start();
			rightArrowInnerAnimator.start();
			rightArrowOuterAnimator.start();
		} else if (!ringAnimator.isStarted()) {
			ringAnimator.start();
			leftArrowInnerAnimator.start();
			leftArrowOuterAnimator.start();
			rightArrowInnerAnimator.start();
			rightArrowOuterAnimator.start();
		}
	}

	private void hideArrows() {
		// end() rather than cancel() jumps each animated property to its final value before the
		// views are made invisible.
		cancelArrowAnimations();
		if (ringView.getVisibility() != View.INVISIBLE) {
			ringView.setVisibility(View.INVISIBLE);
			leftArrowInner.setVisibility(View.INVISIBLE);
			leftArrowOuter.setVisibility(View.INVISIBLE);
			rightArrowInner.setVisibility(View.INVISIBLE);
			rightArrowOuter.setVisibility(View.INVISIBLE);
		}
	}

	private void cancelArrowAnimations() {
		// If startArrowAnimation has never run, no animators exist and nothing is ended.
		if (ringAnimator != null) {
			ringAnimator.end();
			leftArrowInnerAnimator.end();
			leftArrowOuterAnimator.end();
			rightArrowInnerAnimator.end();
			rightArrowOuterAnimator.end();
		}
	}

}
