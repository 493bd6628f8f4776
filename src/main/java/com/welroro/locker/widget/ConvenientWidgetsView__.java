/*
 * Manages a set of slide controls: a left and right button, each with a pair of animated arrows,
 * and an UpSlideActionView with up arrows and a target circle. Views come from the @ContentView
 * layout through ViewInjector, and this view registers as the slide view's listener. Drag events
 * reach onStart, onMove, onRelease and onSettle, which update the controls and then forward to the
 * listener from setOnLockSlideListener. A drag hides the side buttons and arrows and shows the
 * target circle, scaled by drag distance; release and settle restore the rest state. Animators are
 * loaded on first use and reused, and onSizeChanged places the circle from measured sizes.
 */
package com.welroro.locker.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendara.tools.locker.R;
import com.welroro.locker.inject.ContentView;
import com.welroro.locker.inject.InjectView;
import com.welroro.locker.inject.ViewInjector;

/**
 * 便捷工具View
 */
@ContentView(layout = R.layout.v_convenient_widgets)
public class ConvenientWidgetsView__ extends RelativeLayout implements View.OnClickListener, UpSlideActionView.SlideListener {

    private static final String TAG = ConvenientWidgetsView__.class.getSimpleName();
   
    @InjectView(id = R.id.img_left)
    private ImageView leftButton;

    @InjectView(id = R.id.img_right)
    private ImageView rightButton;

    @InjectView(id = R.id.img_left_arrow)
    private ImageView leftArrow;

    @InjectView(id = R.id.img_left_arrow1)
    private ImageView leftArrow1;

    @InjectView(id = R.id.img_right_arrow)
    private ImageView rightArrow;

    @InjectView(id = R.id.img_right_arrow1)
    private ImageView rightArrow1;

    @InjectView(id = R.id.img_up_arrow)
    private ImageView upArrow;

    @InjectView(id = R.id.img_up_arrow1)
    private ImageView upArrow1;

    @InjectView(id = R.id.up_slide_action)
    private UpSlideActionView slideAction;

    @InjectView(id = R.id.img_up_target_circle)
    private ImageView upTargetCircle;

    /**
     * Each slide callback reaches this outside listener only after this view has made its own
     * changes.
     */
    private UpSlideActionView.SlideListener slideListener;

    public ConvenientWidgetsView__(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientWidgetsView__(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Must run first: it fills the @InjectView fields, and every following line dereferences
        // them.
        ViewInjector.inject(this);

        slideAction.setOnLockSlideListener(this);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Starts at rest, with all buttons and arrows visible and the target circle hidden.
        resetSlide();
    }

    /**
     * Pop-in animators for the two buttons and the target circle, each loaded from the same
     * resource on first use and bound to one view.
     */
    private Animator unlockLeftAnim;
    private Animator unlockRightAnim;
    private Animator unlockUpAnim;

    /**
     * Each arrow pair runs lock_arrow on the first view and lock_arrow_1 on the second; both
     * animators are created, started and ended together.
     */
    private Animator leftArrowAnim;
    private Animator leftArrowAnim1;
    private Animator rightArrowAnim;
    private Animator rightArrowAnim1;
    private Animator upArrowAnim;
    private Animator upArrowAnim1;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // place the up target circle above the slide action, as far from it as the left button is from the center
        final MarginLayoutParams leftBtnMlp = (MarginLayoutParams) leftButton.getLayoutParams();
        // Distance from the view center to the left button's center. Example: width 1080,
        // leftMargin 100 and button width 120 give 540 - 100 - 60 = 380.
        final int circleMarginTopToLeftBtn = getWidth() / 2 - leftBtnMlp.leftMargin - (leftButton.getMeasuredWidth() / 2);

        final MarginLayoutParams actionMlp = (MarginLayoutParams) slideAction.getLayoutParams();
        // Circle center sits that distance above the slide view's center. Example: height 1920,
        // bottomMargin 50, slide height 200 and 380 give 1920 - 50 - 100 - 380 = 1390; a circle
        // 240 high then gets top 1270.
        final int circleCenterY = getHeight() - actionMlp.bottomMargin - (slideAction.getMeasuredHeight() / 2) - circleMarginTopToLeftBtn;
        final int circleTop = circleCenterY - (upTargetCircle.getMeasuredHeight() / 2);

        final MarginLayoutParams circleMlp = (MarginLayoutParams) upTargetCircle.getLayoutParams();
        // Params are set only on change, so a matching margin does not request yet another layout.
        if (circleMlp.topMargin != circleTop) {
            circleMlp.topMargin = circleTop;
            upTargetCircle.setLayoutParams(circleMlp);
        }

        // The slide view is given the same center y used for the circle.
        slideAction.setUnlockIconCenterToBorder(circleCenterY);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining focus restarts every arrow pair from the beginning.
        if (hasWindowFocus) {
            showArrows(true);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on a side button only replays its pop-in and restarts its arrows.
        switch (v.getId()) {
            case R.id.img_left:
                animateLeftButtonIn();
                animateLeftArrows(true);
                break;
            case R.id.img_right:
                animateRightButtonIn();
                animateRightArrows(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        animateUpArrows(true);
        animateUpTargetCircleIn();

        hideLeftArrows();
        hideRightArrows();
        hideLeftButton();
        hideRightButton();

        if (slideListener != null) {
            slideListener.onStart();
        }
    }

    @Override
    public void onMove(int dragOffset, int totalOffset) {
        final int threshold = totalOffset;
        final float distance = dragOffset;
        // 1f forces float division. Example: totalOffset 400 and dragOffset 110 give fraction
        // 0.275 and alphaPct 0.5; from fraction 0.55 on, alphaPct stays 1.
        final float fraction = 1f * distance / threshold;
        final float alphaPct = fraction < 0.55f ? (fraction / 0.55f) : 1f;

        // Any positive drag hides the up arrows; at zero or below they return and resume without a
        // restart.
        if (dragOffset > 0) {
            hideUpArrows();
        } else {
            showUpArrows();
            animateUpArrows(false);

        }
        // Scale runs from 0.05 with no drag up to 0.75 once alphaPct reaches 1; alphaPct 0.5 gives
        // 0.40.
        final float scale = 0.70f * alphaPct + 0.05f;
        upTargetCircle.setAlpha(alphaPct);
        upTargetCircle.setScaleX(scale);
        upTargetCircle.setScaleY(scale);
        if (slideListener != null) {
            slideListener.onMove(dragOffset, totalOffset);
        }
    }

    @Override
    public void onSettle(int result) {
        resetSlide();
        if (slideListener != null) {
            slideListener.onSettle(result);
        }
    }

    @Override
    public void onRelease() {

        showAllButtons();
        cancelLeftArrowAnim();
        cancelRightArrowAnim();
        cancelUpArrowAnim();
        
        if (slideListener != null) {
            slideListener.onRelease();
        }
    }

    /**
     * Only the right button's image changes; the left keeps its layout drawable.
     */
    public void setCardActionDrawableId(int id) {
        rightButton.setImageResource(id);
    }

    private void showArrows(boolean animate) {
        animateLeftArrows(animate);
        animateRightArrows(animate);
        animateUpArrows(animate);
    }

    /**
     * Public so the owner can return the widget to rest, as onSettle does after each slide.
     */
    public void resetSlide() {
        slideAction.deferShowIfDetached();
        showAllButtons();
    }

    public void setOnLockSlideListener(UpSlideActionView.SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * Rest state: everything is visible except the target circle, which only shows during a drag.
     */
    private void showAllButtons() {
        showLeftButton();
        showLeftArrows();
        showRightButton();
        showRightArrows();
        showSlideAction();
        showUpArrows();
        hideUpTargetCircle();
    }

    public void showLeftButton() {
        // Visibility is written only on change, skipping redundant calls.
        if (leftButton.getVisibility() != View.VISIBLE) {
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    public void showRightButton() {
        if (rightButton.getVisibility() != View.VISIBLE) {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void showSlideAction() {
        if (slideAction.getVisibility() != View.VISIBLE) {
            slideAction.setVisibility(View.VISIBLE);
        }
    }

    private void showUpTargetCircle() {
        if (upTargetCircle.getVisibility() != View.VISIBLE) {
            upTargetCircle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the button's space, so RelativeLayout positions and the sizes read in
     * onSizeChanged stay put during a drag. The pop-in is cancelled first so it stops animating a
     * hidden view.
     */
    public void hideLeftButton() {
        cancelLeftButtonAnim();
        if (leftButton.getVisibility() != View.INVISIBLE) {
            leftButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideRightButton() {
        cancelRightButtonAnim();
        if (rightButton.getVisibility() != View.INVISIBLE) {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideUpTargetCircle() {
        cancelUpTargetAnim();
        if (upTargetCircle.getVisibility() != View.INVISIBLE) {
            upTargetCircle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancel before start replays the pop-in from its beginning even when it is already running.
     */
    public void animateLeftButtonIn() {
        showLeftButton();
        if (unlockLeftAnim == null) {
            unlockLeftAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.unlock_btn_show);
            unlockLeftAnim.setTarget(leftButton);
        }

        unlockLeftAnim.cancel();
        unlockLeftAnim.start();
    }

    private void cancelLeftButtonAnim() {
        if (unlockLeftAnim != null) {
            unlockLeftAnim.cancel();
        }
    }

    public void animateRightButtonIn() {
        showRightButton();
        if (unlockRightAnim == null) {
            unlockRightAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.unlock_btn_show);
            unlockRightAnim.setTarget(rightButton);
        }
        unlockRightAnim.cancel();
        unlockRightAnim.start();
    }

    private void cancelRightButtonAnim() {
        if (unlockRightAnim != null) {
            unlockRightAnim.cancel();
        }
    }

    /**
     * The buttons' pop-in, reused for the target circle when a drag starts.
     */
    private void animateUpTargetCircleIn() {
        showUpTargetCircle();
        if (unlockUpAnim == null) {
            unlockUpAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.unlock_btn_show);
            unlockUpAnim.setTarget(upTargetCircle);
        }

        unlockUpAnim.cancel();
        unlockUpAnim.start();
    }

    private void cancelUpTargetAnim() {
        if (unlockUpAnim != null) {
            unlockUpAnim.cancel();
        }
    }

    public void showLeftArrows() {
        // Only the first arrow is checked; the pair is shown and hidden together here, so the
        // second is taken to match.
        if (leftArrow.getVisibility() != View.VISIBLE) {
            leftArrow.setVisibility(View.VISIBLE);
            leftArrow1.setVisibility(View.VISIBLE);
        }
    }

    public void showRightArrows() {
        if (rightArrow.getVisibility() != View.VISIBLE) {
            rightArrow.setVisibility(View.VISIBLE);
            rightArrow1.setVisibility(View.VISIBLE);
        }
    }

    public void showUpArrows() {
        if (upArrow.getVisibility() != View.VISIBLE) {
            upArrow.setVisibility(View.VISIBLE);
            upArrow1.setVisibility(View.VISIBLE);
        }
    }

    public void hideLeftArrows() {
        cancelLeftArrowAnim();
        if (leftArrow.getVisibility() != View.INVISIBLE) {
            leftArrow.setVisibility(View.INVISIBLE);
            leftArrow1.setVisibility(View.INVISIBLE);
        }
    }

    public void hideRightArrows() {
        cancelRightArrowAnim();
        if (rightArrow.getVisibility() != View.INVISIBLE) {
            rightArrow.setVisibility(View.INVISIBLE);
            rightArrow1.setVisibility(View.INVISIBLE);
        }
    }

    public void hideUpArrows() {
        cancelUpArrowAnim();
        if (upArrow.getVisibility() != View.INVISIBLE) {
            upArrow.setVisibility(View.INVISIBLE);
            upArrow1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With forceRestart both animators are cancelled and started over. Otherwise they start only
     * when the first is not started, so repeated calls such as onMove's leave a running pair
     * alone.
     */
    public void animateLeftArrows(boolean forceRestart) {
        showLeftArrows();

        if (leftArrowAnim == null) {
            leftArrowAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow);
            leftArrowAnim.setTarget(leftArrow);
            leftArrowAnim1 = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow_1);
            leftArrowAnim1.setTarget(leftArrow1);
        }

        if (forceRestart) {
            leftArrowAnim.cancel();
            leftArrowAnim1.cancel();
            leftArrowAnim.start();
            leftArrowAnim1.start();
        } else if (!leftArrowAnim.isStarted()) {
            leftArrowAnim.start();
            leftArrowAnim1.start();
        }
    }


    /**
     * Same rules as animateLeftArrows, for the right pair.
     */
    public void animateRightArrows(boolean forceRestart) {
        showRightArrows();

        if (rightArrowAnim == null) {
            rightArrowAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow);
            rightArrowAnim.setTarget(rightArrow);
            rightArrowAnim1 = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow_1);
            rightArrowAnim1.setTarget(rightArrow1);
        }

        if (forceRestart) {
            rightArrowAnim.cancel();
            rightArrowAnim1.cancel();
            rightArrowAnim.start();
            rightArrowAnim1.start();
        } else if (!rightArrowAnim.isStarted()) {
            rightArrowAnim.start();
            rightArrowAnim1.start();
        }
    }

    public void animateUpArrows(boolean forceRestart) {
        showUpArrows();

        if (upArrowAnim == null) {
            upArrowAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow);
            upArrowAnim.setTarget(upArrow);
            upArrowAnim1 = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow_1);
            upArrowAnim1.setTarget(upArrow1);
        }

        if (forceRestart) {
            upArrowAnim.cancel();
            upArrowAnim1.cancel();
            upArrowAnim.start();
            upArrowAnim1.start();
        } else if (!upArrowAnim.isStarted()) {
            upArrowAnim.start();
            upArrowAnim1.start();
        }
    }

    /**
     * end() rather than cancel() jumps both arrows to their animators' final values, so none is
     * left frozen mid-animation.
     */
    private void cancelLeftArrowAnim() {
        if (leftArrowAnim != null) {
            leftArrowAnim.end();
            leftArrowAnim1.end();
        }
    }

    private void cancelRightArrowAnim() {
        if (rightArrowAnim != null) {
            rightArrowAnim.end();
            rightArrowAnim1.end();
        }
    }

    
    private void cancelUpArrowAnim() {
        if (upArrowAnim != null) {
            upArrowAnim.end();
            upArrowAnim1.end();
        }
    }
}
