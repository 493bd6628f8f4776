/*
 * A RelativeLayout shows a left and a right icon, each flanked by a pair of arrow images, and
 * animates them with animators it inflates on first use. It also listens to an UpSlideActionView
 * slide: a slide start hides all icons and arrows and stops their animations, while settle and
 * release show them again, and each callback is then forwarded to the listener given to
 * setOnLockSlideListener. Tapping an icon replays its show animation and restarts that side's
 * arrows, and regaining window focus restarts both arrow pairs. init must run before any other
 * method, since every method dereferences the injected views.
 */
package com.welroro.locker.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendara.tools.locker.R;
import com.welroro.locker.inject.ContentView;
import com.welroro.locker.inject.InjectView;
import com.welroro.locker.inject.ViewInjector;

/**
 * 锁屏便捷控件视图。
 */
@ContentView(layout = R.layout.v_convenient_widgets)
public class ConvenientWidgetsView_backup extends RelativeLayout
        implements View.OnClickListener, UpSlideActionView.SlideListener {

    private static final String TAG = ConvenientWidgetsView_backup.class.getSimpleName();

    /**
     * init calls leftIcon and rightIcon right after ViewInjector.inject, so the injection must
     * have filled these fields by then; all six are used without null checks.
     */
    @InjectView(id = R.id.img_left)
    private ImageView leftIcon;
    @InjectView(id = R.id.img_right)
    private ImageView rightIcon;
    @InjectView(id = R.id.img_left_arrow)
    private ImageView leftArrow;
    @InjectView(id = R.id.img_left_arrow1)
    private ImageView leftArrowSecond;
    @InjectView(id = R.id.img_right_arrow)
    private ImageView rightArrow;
    @InjectView(id = R.id.img_right_arrow1)
    private ImageView rightArrowSecond;

    /**
     * Optional; each slide callback below does its own view work first and then forwards to this
     * listener only when it is non-null.
     */
    private UpSlideActionView.SlideListener lockSlideListener;
    private Animator leftShowAnimator;
    private Animator rightShowAnimator;
    /**
     * Each arrow pair is inflated together in the same null branch, so the end helpers test only
     * the first animator of a pair before ending both.
     */
    private Animator leftArrowAnimator;
    private Animator leftArrowAnimatorSecond;
    private Animator rightArrowAnimator;
    private Animator rightArrowAnimatorSecond;
    private Animator cardAnimator;
    private Animator cardAnimatorSecond;

    public ConvenientWidgetsView_backup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientWidgetsView_backup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs after super so the layout is set up before injection and the first resetState.
        init(context);
    }

    /**
     * Order matters: the click listeners and resetState touch the injected views, so inject must
     * come first; resetState leaves all icons and arrows visible.
     */
    private void init(Context context) {
        ViewInjector.inject(this);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        resetState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) leftIcon.getLayoutParams();
        int centerX = getWidth() / 2 - params.leftMargin - leftIcon.getWidth() / 2;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus leaves running animations alone; gaining it passes now=true, so both arrow
        // pairs restart from their first frame each time the window regains focus.
        if (hasWindowFocus) {
            startArrowAnimations(true);
        }
    }

    /**
     * A tap on either icon replays that icon's show animation and restarts only its own side's
     * arrows; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_left: {
                animateLeftIcon();
                animateLeftArrows(true);
                break;
            }
            case R.id.img_right: {
                animateRightIcon();
                animateRightArrows(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The hide helpers cancel or end the matching animators before hiding, so nothing keeps
     * animating the invisible views during the slide.
     */
    @Override
    public void onStart() {
        onArrowsChanged(true);
        hideLeftArrows();
        hideRightArrows();
        hideLeftIcon();
        hideRightIcon();
        if (lockSlideListener != null) {
            lockSlideListener.onStart();
        }
    }

    /**
     * Every position reaches the outer listener, whatever its value.
     */
    @Override
    public void onMove(int currX, int currY) {
        if (currX <= 0) {
            onArrowsChanged(false);
        }
        if (lockSlideListener != null) {
            lockSlideListener.onMove(currX, currY);
        }
    }

    @Override
    public void onSettle(int whichSide) {
        // Showing everything first means the outer listener sees the views already restored when
        // it handles whichSide.
        resetState();
        if (lockSlideListener != null) {
            lockSlideListener.onSettle(whichSide);
        }
    }

    @Override
    public void onRelease() {
        // end() jumps each animator to its final values, unlike cancel(), so after release the
        // arrows rest at their animations' end state rather than mid-motion.
        showAllViews();
        endLeftArrowAnimators();
        endRightArrowAnimators();
        endCardAnimators();
        if (lockSlideListener != null) {
            lockSlideListener.onRelease();
        }
    }

    /**
     * Only the drawable changes; rightShowAnimator targets the view, so a later animateRightIcon
     * animates the new image.
     */
    public void setCardActionDrawableId(int resId) {
        rightIcon.setImageResource(resId);
    }

    private void startArrowAnimations(boolean now) {
        animateLeftArrows(now);
        animateRightArrows(now);
        onArrowsChanged(now);
    }

    public void resetState() {
        showAllViews();
    }

    public void setOnLockSlideListener(UpSlideActionView.SlideListener listener) {
        this.lockSlideListener = listener;
    }

    private void showAllViews() {
        showLeftIcon();
        showLeftArrows();
        showRightIcon();
        showRightArrows();
        clearLeftHint();
        clearArrowHint();
        clearRightHint();
    }

    public void showLeftIcon() {
        // The visibility check skips a redundant setVisibility when the icon is already shown.
        if (leftIcon.getVisibility() != View.VISIBLE) {
            leftIcon.setVisibility(View.VISIBLE);
        }
    }

    public void showRightIcon() {
        if (rightIcon.getVisibility() != View.VISIBLE) {
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    public void clearLeftHint() {

    }

    public void hideLeftIcon() {
        // Cancelling first stops a running show animation; INVISIBLE rather than GONE keeps the
        // icon's space, so siblings laid out relative to it don't move.
        cancelLeftIconAnimator();
        if (leftIcon.getVisibility() != View.INVISIBLE) {
            leftIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void hideRightIcon() {
        cancelRightIconAnimator();
        if (rightIcon.getVisibility() != View.INVISIBLE) {
            rightIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void clearRightHint() {

    }

    public void animateLeftIcon() {
        showLeftIcon();
        // Inflated on first use and reused; both icons load the same unlock_btn_show resource but
        // get separate Animator instances, each bound to its own view.
        if (leftShowAnimator == null) {
            leftShowAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.unlock_btn_show);
            leftShowAnimator.setTarget(leftIcon);
        }
        // Cancelling before start makes a tap during a running animation restart it from the
        // beginning.
        leftShowAnimator.cancel();
        leftShowAnimator.start();
    }

    private void cancelLeftIconAnimator() {
        if (leftShowAnimator != null) {
            leftShowAnimator.cancel();
        }
    }

    public void animateRightIcon() {
        showRightIcon();
        if (rightShowAnimator == null) {
            rightShowAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.unlock_btn_show);
            rightShowAnimator.setTarget(rightIcon);
        }
        rightShowAnimator.cancel();
        rightShowAnimator.start();
    }

    private void cancelRightIconAnimator() {
        if (rightShowAnimator != null) {
            rightShowAnimator.cancel();
        }
    }

    public void showLeftArrows() {
        // Only the first arrow's visibility is checked; every method here sets the pair together,
        // so it stands for both.
        if (leftArrow.getVisibility() != View.VISIBLE) {
            leftArrow.setVisibility(View.VISIBLE);
            leftArrowSecond.setVisibility(View.VISIBLE);
        }
    }

    public void showRightArrows() {
        if (rightArrow.getVisibility() != View.VISIBLE) {
            rightArrow.setVisibility(View.VISIBLE);
            rightArrowSecond.setVisibility(View.VISIBLE);
        }
    }

    public void clearArrowHint() {

    }

    public void hideLeftArrows() {
        // Ending before hiding leaves the arrows at their animations' final values while
        // invisible.
        endLeftArrowAnimators();
        if (leftArrow.getVisibility() != View.INVISIBLE) {
            leftArrow.setVisibility(View.INVISIBLE);
            leftArrowSecond.setVisibility(View.INVISIBLE);
        }
    }

    public void hideRightArrows() {
        endRightArrowAnimators();
        if (rightArrow.getVisibility() != View.INVISIBLE) {
            rightArrow.setVisibility(View.INVISIBLE);
            rightArrowSecond.setVisibility(View.INVISIBLE);
        }
    }

    public void animateLeftArrows(boolean now) {
        showLeftArrows();
        if (leftArrowAnimator == null) {
            leftArrowAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow);
            leftArrowAnimator.setTarget(leftArrow);
            leftArrowAnimatorSecond = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow_1);
            leftArrowAnimatorSecond.setTarget(leftArrowSecond);
        }
        // now=true restarts both arrows from the start; now=false starts them only if the first is
        // not already running, so an ongoing cycle continues undisturbed.
        if (now) {
            leftArrowAnimator.cancel();
            leftArrowAnimatorSecond.cancel();
            leftArrowAnimator.start();
            leftArrowAnimatorSecond.start();
        } else {
            if (!leftArrowAnimator.isStarted()) {
                leftArrowAnimator.start();
                leftArrowAnimatorSecond.start();
            }
        }
    }

    public void animateRightArrows(boolean now) {
        showRightArrows();
        if (rightArrowAnimator == null) {
            rightArrowAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow);
            rightArrowAnimator.setTarget(rightArrow);
            rightArrowAnimatorSecond = AnimatorInflater.loadAnimator(getContext(), R.animator.lock_arrow_1);
            rightArrowAnimatorSecond.setTarget(rightArrowSecond);
        }
        // Same choice as animateLeftArrows: restart when now is true, otherwise start only if
        // idle.
        if (now) {
            rightArrowAnimator.cancel();
            rightArrowAnimatorSecond.cancel();
            rightArrowAnimator.start();
            rightArrowAnimatorSecond.start();
        } else {
            if (!rightArrowAnimator.isStarted()) {
                rightArrowAnimator.start();
                rightArrowAnimatorSecond.start();
            }
        }
    }

    public void onArrowsChanged(boolean start) {

    }

    /**
     * Nothing to end before the first animateLeftArrows call, while the animators are still null.
     */
    private void endLeftArrowAnimators() {
        if (leftArrowAnimator != null) {
            leftArrowAnimator.end();
            leftArrowAnimatorSecond.end();
        }
    }

    private void endRightArrowAnimators() {
        if (rightArrowAnimator != null) {
            rightArrowAnimator.end();
            rightArrowAnimatorSecond.end();
        }
    }

    private void endCardAnimators() {
        if (cardAnimator != null) {
            cardAnimator.end();
            cardAnimatorSecond.end();
        }
    }

}
