/*
 * A LinearLayout overlay shows a swipe-up hint: a hand image driven by the guide_up animator, a
 * down arrow and a guide text. The arrow views live in a ViewStub that is inflated on the first
 * showSwipeUp call. When the animation ends, upDoneRunnable is posted on the app's main handler to
 * run 800 ms later, marking the hint done and hiding the view; a tap anywhere hides it at once
 * through hideGuide, which cancels the animations and removes pending runnables.
 */
package com.welroro.locker.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.core.app.App;
import com.zendara.tools.locker.R;

/**
 * 显示卡片操作提示的视图，包含几种不同的提示状态。
 */
public class GuideView extends LinearLayout implements View.OnClickListener {

    // 指向左方移动的箭头和手。
    private ViewGroup arrowContainer;
    /**
     * Null until initArrowViews inflates the stub, hence the null checks in the cancel helpers.
     */
    private ImageView arrowLeftImage;
    private ImageView arrowDownImage;
    private ImageView handLeftImage;
    private ImageView handRightImage;
    private TextView guideText;
    private ViewGroup hintContainer;

    private Animator leftAnimator;
    private Animator rightAnimator;
    private Animator upAnimator;
    /**
     * Set when a running animation is cancelled or its done runnable fires, and never reset here;
     * once upCancelled is set, showSwipeUp returns at once.
     */
    private boolean leftCancelled;
    private boolean rightCancelled;
    private boolean upCancelled;

    private final Runnable leftDoneRunnable = new Runnable() {
        @Override
        public void run() {
            leftCancelled = true;
            hideGuide();
        }
    };
    private final Runnable rightDoneRunnable = new Runnable() {
        @Override
        public void run() {
            rightCancelled = true;
            hideGuide();
        }
    };
    /**
     * Removed from the handler by cancelUpAnimation, so hiding the view early drops a pending run.
     */
    private final Runnable upDoneRunnable = new Runnable() {
        @Override
        public void run() {
            upCancelled = true;
            hideGuide();
        }
    };

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        // Lets the animated hand draw outside this layout's bounds instead of being clipped.
        setClipChildren(false);
        inflate(context, R.layout.l_card_guide, this);
        guideText = (TextView) findViewById(R.id.guide_text);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        hideGuide();
    }

    // 实际需要时才初始化所有箭头相关view。
    private void initArrowViews() {
        ViewStub stub = (ViewStub) findViewById(R.id.guide_left_stub);
        // After inflating, a ViewStub removes itself from the hierarchy, so later lookups return
        // null and this block runs once.
        if (stub != null) {
            stub.inflate();
            arrowContainer = (ViewGroup) findViewById(R.id.guide_arrow_left_container);
            arrowLeftImage = (ImageView) findViewById(R.id.guide_arrow_left_img);
            arrowDownImage = (ImageView) findViewById(R.id.guide_arrow_down_img);
            handLeftImage = (ImageView) findViewById(R.id.guide_hand_left_img);
            arrowContainer.setClipChildren(false);
        }
    }

    public void showSwipeUp() {
        if (!upCancelled) {
            // First call only: inflates the arrow views and the animator and registers the
            // listener; later calls reuse them.
            if (upAnimator == null) {
                initArrowViews();
                upAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.guide_up);
                upAnimator.setTarget(handLeftImage);
                upAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Android's cancel() also reports onAnimationEnd, so a cancel posts this
                        // runnable too; cancelUpAnimation removes it right after cancelling, which
                        // is why removeCallbacks must follow cancel there.
                        App.getMainHandler().postDelayed(upDoneRunnable, 800L);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            if (hintContainer != null) {
                hintContainer.setVisibility(View.GONE);
            }
            arrowLeftImage.setVisibility(View.GONE);
            arrowContainer.setVisibility(View.VISIBLE);
            arrowDownImage.setVisibility(View.VISIBLE);
            guideText.setText(R.string.guide_swipe_up);
            // A call while the animation runs only refreshes the visibilities and text; otherwise
            // the view is shown, the other hints are stopped and the hand gets a 15 dp left
            // padding, e.g. 30 px at density 2.0.
            if (!upAnimator.isStarted()) {
                setVisibility(View.VISIBLE);
                cancelLeftAnimation();
                cancelRightAnimation();
                handLeftImage.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()), 0, 0, 0);
                upAnimator.start();
            }
        }
    }

    /**
     * Cancelling before GONE resets the hand's translations and removes every pending done
     * runnable.
     */
    private void hideGuide() {
        cancelLeftAnimation();
        cancelRightAnimation();
        cancelUpAnimation();
        setVisibility(View.GONE);
    }

    private void cancelLeftAnimation() {
        if (leftAnimator != null && leftAnimator.isStarted()) {
            leftAnimator.cancel();
            leftCancelled = true;
        }
        if (handLeftImage != null) {
            // Reset even when nothing was running, so the hand starts the next hint from its rest
            // position.
            handLeftImage.setTranslationX(0f);
        }
        App.getMainHandler().removeCallbacks(leftDoneRunnable);
    }

    private void cancelRightAnimation() {
        if (rightAnimator != null && rightAnimator.isStarted()) {
            rightAnimator.cancel();
            rightCancelled = true;
        }
        if (handRightImage != null) {
            handRightImage.setTranslationX(0f);
        }
        App.getMainHandler().removeCallbacks(rightDoneRunnable);
    }

    private void cancelUpAnimation() {
        if (upAnimator != null && upAnimator.isStarted()) {
            upAnimator.cancel();
            upCancelled = true;
        }
        if (handLeftImage != null) {
            // Clears any vertical offset left on the hand, even when nothing was running.
            handLeftImage.setTranslationY(0f);
        }
        App.getMainHandler().removeCallbacks(upDoneRunnable);
    }

}
