package com.lanvavik.launcher.anim;

import android.animation.Animator;

/**
 * An Animator listener whose callbacks do nothing; subclasses override the ones they need,
 * usually onAnimationEnd.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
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
}
