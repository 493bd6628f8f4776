/*
 * A centered refresh icon that spins once per second while the view is visible and attached.
 * setVisibility drives the animation, starting it on VISIBLE and stopping it on any other value.
 * Attach and detach pause and resume it.
 */
package com.zendara.tools.locker.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendara.tools.locker.R;

public class LockerLoadingView extends FrameLayout {
    private ImageView iconView;
    private ObjectAnimator rotationAnimator;

    public LockerLoadingView(Context context) {
        this(context, null);
    }

    public LockerLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockerLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.refresh_card);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(iconView, params);
    }

    /**
     * Acts only on a real change, which ends the recursion through startSpin and stopSpin. Both
     * call back into this method, which returns at once when the value already matches.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);

            if (visibility == View.VISIBLE) {
                startSpin();
            } else {
                stopSpin();
            }
        }
    }

    /**
     * Creates the animator lazily on first use and starts it only when it is not already running.
     */
    private void startSpin() {
        setVisibility(View.VISIBLE);
        if (rotationAnimator == null) {
            // One full turn, 0 to 360 degrees, every 1000 ms at constant speed, restarting
            // endlessly.
            rotationAnimator = ObjectAnimator.ofFloat(iconView, View.ROTATION, 0, 360);
            rotationAnimator.setDuration(1000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        }

        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    /**
     * Forces GONE for any request other than VISIBLE. For example, INVISIBLE first applies
     * INVISIBLE; stopSpin then calls setVisibility(GONE), which applies GONE and cancels the
     * animator, so the view ends up GONE.
     */
    private void stopSpin() {
        setVisibility(View.GONE);
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            startSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation on detach. Visibility is not changed here, so spinning
        // resumes when the view is attached again while visible, or on the next visibility change.
        super.onDetachedFromWindow();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

}
