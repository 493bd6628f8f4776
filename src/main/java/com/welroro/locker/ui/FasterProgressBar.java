/*
 * Frame layout that inflates a progress bar together with a star view, and can run the star in an
 * endless horizontal sweep across the screen. startAnimation builds one animator on first use and
 * starts it only while a network is available. Hiding the view through setVisibility, or calling
 * stopAnimation, cancels it.
 */
package com.welroro.locker.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zendara.tools.locker.R;

import org.interlaken.common.net.NetworkUtil;

public class FasterProgressBar extends FrameLayout {

    private ProgressBar progressBar;
    private ObjectAnimator animator;
    /**
     * Shared by every instance, so each 900 ms pass speeds up toward the right edge.
     */
    public static final Interpolator interpolator = new AccelerateInterpolator();
    private View flyStar;

    public FasterProgressBar(Context context) {
        super(context);
        initView();
    }

    public FasterProgressBar(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.faster_progress_bar, this);

        flyStar = this.findViewById(R.id.fly_star);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
    }

    public ProgressBar getNormalProgressBar() {
        return progressBar;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Both INVISIBLE and GONE cancel the animator, so a hidden bar does not keep animating.
        if (visibility != View.VISIBLE) {
            stopAnimation();
        }
    }

    public final void startAnimation() {
        try {
            // Built once and reused; later calls only reset the start delay and listener before
            // starting again.
            if (animator == null) {
                // Integer division sets the start point: on a 1080 px wide screen the star moves
                // from 216 to 1080 px, then jumps back to 216 on each repeat.
                animator = ObjectAnimator.ofFloat(flyStar, "translationX", getResources().getDisplayMetrics().widthPixels / 5, getResources().getDisplayMetrics().widthPixels);
                animator.setDuration(900);
                animator.setInterpolator(interpolator);

                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(ValueAnimator.INFINITE);
            }
            animator.setStartDelay(100);
            // Each call replaces the listener on the reused animator; the listener shows the star
            // on start.
            animator.removeAllListeners();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    flyStar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Without a network the animator is not started, so the listener never runs and the
            // star's visibility is left as it was.
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                animator.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if startAnimation never created the animator.
     */
    public final void stopAnimation() {
        try {
            if (animator != null) {
                animator.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
