/*
 * Draws a lever and turns a downward drag into a pull. Touch moves set pullOffset, and onDraw
 * places the knob and the top of the rod from it. On release a long enough drag goes through
 * performClick, which fires the callback, and springBack animates pullOffset back to 0. The idle
 * and spring-back animators both write pullOffset, so a drag stops the idle bob and the bob skips
 * frames while dragging is true.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.lanvavik.launcher.newlucky.SoundManager;

/**
 * The slot machine's lever: a rod with a knob on top. Dragging the knob down far enough (or a
 * click) pulls it: drag.mp3 plays, the callback hears onPull and the lever springs back. While
 * idle the knob bobs to invite a pull; a disabled lever ignores touches.
 */
public class NewJoypadView extends View {
    private static final int KNOB_COLOR = 0xFFE53935;
    private static final int ROD_COLOR = 0xFFB0BEC5;
    private static final int BASE_COLOR = 0xFF546E7A;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private JoypadCallback callback;
    /**
     * Gates both touches and performClick; when off, the knob is drawn at half alpha.
     */
    private boolean enable = true;
    /** How far the knob is pulled down, in pixels. */
    private float pullOffset;
    /**
     * The y of the finger at ACTION_DOWN; moves are measured from here, so the pull is relative to
     * where the finger landed, not to the knob.
     */
    private float downY;
    private boolean dragging;
    private ValueAnimator idleAnimator;
    private ValueAnimator backAnimator;

    public NewJoypadView(Context context) {
        super(context);
    }

    public NewJoypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnJoypadCallback(JoypadCallback callback) {
        this.callback = callback;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        // Only disabling stops the bob; enabling again does not restart it, so startIdleAnimation
        // must be called again.
        if (!enable) {
            stopIdleAnimation();
        }
        invalidate();
    }

    /** The knob bobs down a little and back, over and over, until the lever is used. */
    public void startIdleAnimation() {
        // Cancelling the old animator first keeps two bobs from writing pullOffset at once.
        stopIdleAnimation();
        // Runs 0 to 1 to 0 every 1200 ms; for a view 90 px wide the knob radius is 30, so the knob
        // dips up to 15 px and rises again.
        idleAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
        idleAnimator.setDuration(1200);
        idleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        idleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Guards against startIdleAnimation being called during a drag, so the bob never
                // moves the knob out from under the finger.
                if (!dragging) {
                    pullOffset = (Float) animation.getAnimatedValue() * getKnobRadius() * 0.5f;
                    invalidate();
                }
            }
        });
        idleAnimator.start();
    }

    private void stopIdleAnimation() {
        if (idleAnimator != null) {
            idleAnimator.cancel();
            idleAnimator = null;
        }
    }

    /** Puts the lever back at rest and redraws it. */
    public void refresh() {
        // Cancelling before zeroing keeps a running spring-back from overwriting the reset on its
        // next frame.
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        pullOffset = 0;
        invalidate();
    }

    public void release() {
        // For teardown: cancels both animators and drops the references so neither keeps updating
        // the view.
        stopIdleAnimation();
        if (backAnimator != null) {
            backAnimator.cancel();
            backAnimator = null;
        }
    }

    private float getKnobRadius() {
        // The knob's diameter is two thirds of the view's width.
        return getWidth() / 3f;
    }

    /** The knob must travel a third of the lever's height to count as a pull. */
    private float getPullDistance() {
        return getHeight() / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopIdleAnimation();
                dragging = true;
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is clamped to between 0 and half the height, so dragging upwards
                // gives 0; with a height of 300 the knob stops at 150 px.
                pullOffset = Math.max(0, Math.min(getHeight() / 2f, event.getY() - downY));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // With a height of 300 the pull distance is 100: letting go at 120 px fires the
                // pull, while letting go at 80 px only springs back.
                if (pullOffset >= getPullDistance()) {
                    performClick();
                }
                // The lever springs back on every release, whether or not it counted as a pull.
                springBack();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never counts as a pull.
                dragging = false;
                springBack();
                return true;
        }
        // Other actions, such as a second pointer, are not consumed.
        return false;
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener and sends the accessibility click event
        // before the pull is handled.
        boolean handled = super.performClick();
        if (enable && callback != null) {
            stopIdleAnimation();
            SoundManager.getInstance().playSound("drag.mp3", 0);
            callback.onPull();
            return true;
        }
        return handled;
    }

    private void springBack() {
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        // Starts from the current offset, so the return picks up wherever the knob is, even in the
        // middle of an earlier spring-back.
        backAnimator = ValueAnimator.ofFloat(pullOffset, 0f);
        backAnimator.setDuration(300);
        backAnimator.setInterpolator(new OvershootInterpolator());
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The overshoot takes the value below 0 near the end; clamping keeps the knob from
                // rising above its rest position.
                pullOffset = Math.max(0f, (Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        backAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = getKnobRadius();
        float cx = w / 2f;
        // At rest the knob centre sits one radius below the top so the whole circle fits, and it
        // moves down by the pull.
        float knobY = radius + pullOffset;
        paint.setAlpha(255);
        paint.setColor(ROD_COLOR);
        float rod = w / 12f;
        // The rod runs from the knob centre down to the top of the base, so it shortens as the
        // knob is pulled.
        canvas.drawRect(cx - rod, knobY, cx + rod, h - radius, paint);
        paint.setColor(BASE_COLOR);
        // The base spans the knob's diameter and is one radius tall, at the bottom of the view.
        canvas.drawRect(cx - radius, h - radius, cx + radius, h, paint);
        paint.setColor(KNOB_COLOR);
        if (!enable) {
            paint.setAlpha(128);
        }
        canvas.drawCircle(cx, knobY, radius, paint);
    }

    public interface JoypadCallback {
        void onPull();
    }
}
