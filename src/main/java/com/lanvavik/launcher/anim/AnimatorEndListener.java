package com.lanvavik.launcher.anim;

import android.animation.AnimatorListenerAdapter;

/**
 * An Animator listener whose callbacks do nothing; subclasses override the ones they need,
 * usually onAnimationEnd.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
