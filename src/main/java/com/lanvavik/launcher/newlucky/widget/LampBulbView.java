/*
 * Animates a lamp made of two stacked light images, or of one fallback image when neither light
 * PNG can be loaded. startBlink runs a repeating pattern. In two-light mode it is a chase that
 * fades each light in and out in turn and restarts from its end listener while running is true; in
 * single-light mode it is an endless fade. startFlicker, which acts only in two-light mode, stops
 * the chase and flashes both lights together for a fixed count. The running flag is cleared before
 * any animator is ended so that the chase's end listener does not start a new round.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvavik.launcher.anim.AnimatorEndListener;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.zendara.tools.locker.R;

/**
 * 灯
 */
public class LampBulbView extends FrameLayout {
    private AnimatorSet flashAnimator, flickerAnimator;
    private ImageView firstLight, secondLight;
    /**
     * singleLight is set by loadLights; running decides whether a finished chase starts the next
     * one.
     */
    private boolean singleLight, running;

    public LampBulbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LampBulbView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lamp_bulb_view, this);
        // Relies on the inflated layout holding the two lights as its first and second children.
        firstLight = (ImageView) getChildAt(0);
        secondLight = (ImageView) getChildAt(1);

        loadLights();
    }

    public void loadLights() {
        Drawable drawable1 = LuckyResources.loadDrawable(getContext(), "slot_machine_light_1.png");
        Drawable drawable2 = LuckyResources.loadDrawable(getContext(), "slot_machine_light_2.png");
        // Single mode applies only when both PNGs are missing; if just one is missing, that light
        // gets a null drawable and the pair still animates.
        if (drawable1 == null && drawable2 == null) {
            drawable1 = LuckyResources.getDrawable2(getContext(), R.drawable.slot_machine_light);
            firstLight.setVisibility(View.GONE);
            secondLight.setImageDrawable(drawable1);
            singleLight = true;
        } else {
            firstLight.setVisibility(View.VISIBLE);
            firstLight.setImageDrawable(drawable1);
            secondLight.setImageDrawable(drawable2);
            singleLight = false;
        }
    }

    public void startFlicker() {
        if (!singleLight) {
            // Cleared before the chase is ended so its end listener does not start another round.
            running = false;
            if (flashAnimator != null && flashAnimator.isStarted()) {
                flashAnimator.end();
            }

            if (flickerAnimator == null) {
                // Built once and reused: 300 ms fade cycles repeated 10 more times give 11 cycles,
                // about 3300 ms, with both lights in step.
                flickerAnimator = buildFlickerAnimator();
            }
            flickerAnimator.start();
        }
    }

    public void startBlink() {
        // stopAnimations clears running before ending anything, and running is set only
        // afterwards, so the old chase's end callback cannot start a second chain.
        stopAnimations();
        running = true;
        runBlink();
    }

    private void runBlink() {
        if (singleLight) {
            // A new set per call whose fade repeats forever with no end listener, so only
            // stopAnimations ends it.
            flashAnimator = new AnimatorSet();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(secondLight, ALPHA,
                    0, 1, 0).setDuration(600);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            flashAnimator.playTogether(objectAnimator);
            flashAnimator.start();
        } else {
            // Each round is a new set: the first light fades 0 to 1 to 0 in 600 ms, then the
            // second does the same, 1200 ms in total, and its listener starts the next round.
            flashAnimator = buildChaseAnimator();
            flashAnimator.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (running) {
                        runBlink();
                    }
                }
            });
            flashAnimator.start();
        }
    }

    public void stopAnimations() {
        running = false;
        if (flashAnimator != null && flashAnimator.isStarted()) {
            flashAnimator.end();
        }

        if (flickerAnimator != null && flickerAnimator.isStarted()) {
            flickerAnimator.end();
        }
    }

    private AnimatorSet buildChaseAnimator() {
        ObjectAnimator animatorChase1 = ObjectAnimator.ofFloat(firstLight, ALPHA,
                0, 1, 0).setDuration(600);
        ObjectAnimator animatorChase2 = ObjectAnimator.ofFloat(secondLight, ALPHA,
                0, 1, 0).setDuration(600);

        AnimatorSet animatorSet = new AnimatorSet();
        // Sequential playback makes the two lights alternate, which gives the chase effect.
        animatorSet.playSequentially(animatorChase1, animatorChase2);
        return animatorSet;
    }

    private AnimatorSet buildFlickerAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        if (singleLight) {
            ObjectAnimator animatorFlicker = ObjectAnimator.ofFloat(secondLight, ALPHA,
                    0, 1, 0).setDuration(300);
            animatorFlicker.setRepeatMode(ValueAnimator.RESTART);
            animatorFlicker.setRepeatCount(10);
            animatorSet.playTogether(animatorFlicker);
        } else {
            ObjectAnimator animatorFlicker1 = ObjectAnimator.ofFloat(firstLight, ALPHA,
                    0, 1, 0).setDuration(300);
            animatorFlicker1.setRepeatMode(ValueAnimator.RESTART);
            animatorFlicker1.setRepeatCount(10);

            ObjectAnimator animatorFlicker2 = ObjectAnimator.ofFloat(secondLight, ALPHA,
                    0, 1, 0).setDuration(300);
            animatorFlicker2.setRepeatMode(ValueAnimator.RESTART);
            animatorFlicker2.setRepeatCount(10);

            animatorSet.playTogether(animatorFlicker1, animatorFlicker2);
        }
        return animatorSet;
    }
}
