/*
 * Draws a light-line bitmap and can animate a narrow band of it sweeping back and forth across the
 * view. setDrawable rasterizes a drawable into a bitmap stretched to a given size, and onDraw
 * rebuilds that bitmap at the view's size whenever it is missing or recycled. onDraw shows only
 * the part selected by srcRect and dstRect, which stay empty (so nothing shows) until updateRects
 * selects the whole bitmap or the sweep animator moves a band lightWidth pixels wide. Detaching
 * stops the sweep and recycles the bitmap, and attaching again restarts a sweep that was running.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanvavik.launcher.util.DensityUtils;

/**
 * 城市之光光晕线
 */
public class CityLightLineView extends View {
    private Bitmap bitmap;
    private Drawable drawable;
    /**
     * Size passed to setDrawable; the width sets the sweep range when the view has not been laid
     * out yet.
     */
    private int fallbackWidth, fallbackHeight;
    private Paint paint;
    private Rect srcRect = new Rect(), dstRect = new Rect();
    private ValueAnimator sweepAnimator;
    /**
     * Records on detach whether a sweep was running, so onAttachedToWindow can restart it.
     */
    private boolean resumeSweep;

    // 扫光长度
    private int lightWidth;

    public CityLightLineView(Context context) {
        super(context);
        initPaint(context);
    }

    public CityLightLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        lightWidth = DensityUtils.dpToPx(context, 25);
    }

    public void setDrawable(Drawable d, int width, int height) {
        fallbackWidth = width;
        fallbackHeight = height;
        // Re-rendering happens only for a new non-null drawable; passing the same instance or null
        // only updates the fallback size.
        if ((drawable == null || drawable != d) && d != null) {
            drawable = d;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Renders only if the view already has a size; otherwise bitmap stays null or recycled
            // and onDraw builds it on the first frame.
            renderBitmap(width, height);
            postInvalidate();
        }
    }

    private void renderBitmap(int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (getWidth() > 0 && getHeight() > 0 && drawable != null) {
                // The drawable is first drawn at its intrinsic size and that bitmap is then
                // stretched into width by height, so a 100 by 10 source drawn into 400 by 20 is
                // scaled four times wide and twice tall.
                final Bitmap levelBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                final Canvas c = new Canvas(levelBitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(c);

                final Bitmap ccBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas cc = new Canvas(ccBitmap);
                Paint p = new Paint();
                cc.drawBitmap(levelBitmap, new Rect(0, 0, levelBitmap.getWidth(), levelBitmap.getHeight()),
                        new Rect(0, 0, width, height), p);
                levelBitmap.recycle();
                bitmap = ccBitmap;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderBitmap(getWidth(), getHeight());

        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }

    public void updateRects() {
        // The sweep is stopped first because ending it can deliver a last update that sets a
        // narrow band, and the full-size rects below must overwrite that band.
        stopSweep();
        if (bitmap != null && !bitmap.isRecycled()) {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dstRect.set(0, 0, getWidth(), getHeight());
            postInvalidate();
        }
    }

    public void startSweep() {
        if (sweepAnimator == null) {
            int width = getWidth() == 0 ? fallbackWidth : getWidth();
            // The range starts at -lightWidth so the band enters from fully off the left edge; the
            // width is captured only when the animator is first built, so later size changes do
            // not alter the range.
            sweepAnimator = ValueAnimator.ofInt(-lightWidth, width);
            sweepAnimator.setDuration(3000);
            sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
            sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
            sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int move = (int) animation.getAnimatedValue();
                    if (getWidth() <= 0 || getHeight() <= 0 || bitmap == null) {
                        return;
                    }
                    // With lightWidth 50 and width 300: move -20 draws x 0 to 30, move 100 draws
                    // 100 to 150, and move 280 (past 250) draws 280 to 300, so the band is clipped
                    // at both edges.
                    if (move <= 0) {
                        srcRect.set(0, 0, lightWidth + move, bitmap.getHeight());
                        dstRect.set(0, 0, move + lightWidth, getHeight());
                    } else if (move > getWidth() - lightWidth) {
                        srcRect.set(move, 0, bitmap.getWidth(), bitmap.getHeight());
                        dstRect.set(move, 0, getWidth(), getHeight());
                    } else {
                        srcRect.set(move, 0, lightWidth + move, bitmap.getHeight());
                        dstRect.set(move, 0, lightWidth + move, getHeight());
                    }
                    postInvalidate();
                }
            });
        }
        // A running sweep is ended first, so each call begins a fresh pass from -lightWidth.
        stopSweep();
        postInvalidate();
        sweepAnimator.start();
    }

    public void stopSweep() {
        if (sweepAnimator != null && sweepAnimator.isStarted()) {
            sweepAnimator.end();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeSweep) {
            resumeSweep = false;
            startSweep();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Read before stopSweep, which would make isStarted return false.
        resumeSweep = sweepAnimator != null && sweepAnimator.isStarted();
        stopSweep();
        // After reattaching, the next onDraw rebuilds the recycled bitmap through renderBitmap,
        // provided a drawable has been set.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
