package com.lanvavik.launcher.lucky.wheel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.lanvavik.launcher.anim.AnimatorEndListener;
import com.lanvavik.launcher.lucky.wheel.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical reel of adapter items: the current item sits in the middle row with visibleItems rows
 * in all. scroll(items, ms) moves the reel so that the current item changes by items (a negative
 * count rolls the items downwards); a scroll called while another runs takes over from where the
 * reel is. Listeners hear when scrolling starts and when the reel has settled on an item, also
 * when stopScrolling halts it.
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    /** The reel position in items; its rounded value is the current item before wrapping. */
    private float position;
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean drawShadows = true;
    private Drawable wheelBackground;
    private Drawable wheelForeground;
    private Interpolator interpolator;
    private ValueAnimator scroller;
    private boolean scrolling;
    private final List<WheelListener> listeners = new ArrayList<WheelListener>();
    /** Item views kept for reuse, one per drawn row. */
    private final List<View> rowViews = new ArrayList<View>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelAdapter getViewAdapter() {
        return adapter;
    }

    public void setViewAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        rowViews.clear();
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The index of the item in the middle row, between 0 and count - 1. */
    public int getCurrentItem() {
        return wrap(Math.round(position));
    }

    /** Moves to the item at once, without scroll events. */
    public void setCurrentItem(int index) {
        if (getCount() == 0) {
            return;
        }
        position = wrap(index);
        invalidate();
    }

    private int wrap(int index) {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addScrollingListener(WheelListener listener) {
        listeners.add(listener);
    }

    public void removeScrollingListener(WheelListener listener) {
        listeners.remove(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    /** With shadows the top and bottom rows are drawn darkened. */
    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void setWheelBackground(int resId) {
        wheelBackground = getResources().getDrawable(resId);
        invalidate();
    }

    public void setWheelForeground(int resId) {
        wheelForeground = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * Scrolls by items over time ms, landing exactly on the item items away from the one in the
     * middle row now. A time of 0 or less moves at once.
     */
    public void scroll(int items, int time) {
        if (getCount() == 0) {
            return;
        }
        float target = Math.round(position) + items;
        if (!cyclic) {
            target = wrap((int) target);
        }
        ValueAnimator old = scroller;
        scroller = null;
        if (old != null) {
            old.cancel();
        }
        if (!scrolling) {
            scrolling = true;
            for (WheelListener l : new ArrayList<WheelListener>(listeners)) {
                l.onScrollingStarted(this);
            }
        }
        if (time <= 0) {
            position = target;
            finishScrolling();
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(position, target);
        anim.setDuration(time);
        if (interpolator != null) {
            anim.setInterpolator(interpolator);
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == scroller) {
                    position = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            }
        });
        anim.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A scroll that was taken over or stopped ends here too; only the running one
                // settles the reel.
                if (animation == scroller) {
                    scroller = null;
                    finishScrolling();
                }
            }
        });
        scroller = anim;
        anim.start();
    }

    /** Halts the reel on the nearest item; a running scroll still reports that it finished. */
    public void stopScrolling() {
        ValueAnimator old = scroller;
        scroller = null;
        if (old != null) {
            old.cancel();
        }
        if (scrolling) {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        position = getCurrentItem();
        scrolling = false;
        invalidate();
        for (WheelListener l : new ArrayList<WheelListener>(listeners)) {
            l.onScrollingFinished(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (wheelBackground != null) {
            wheelBackground.setBounds(0, 0, width, height);
            wheelBackground.draw(canvas);
        }
        int count = getCount();
        if (count > 0 && height > 0) {
            int rowHeight = height / visibleItems;
            int base = (int) Math.floor(position);
            float fraction = position - base;
            // Row 0 holds item 'base'; items below the middle row have higher indexes.
            float middleTop = (height - rowHeight) / 2f - fraction * rowHeight;
            int half = visibleItems / 2 + 1;
            int row = 0;
            for (int i = -half; i <= half + 1; i++) {
                int index = base + i;
                if (!cyclic && (index < 0 || index >= count)) {
                    continue;
                }
                View view = drawRow(row++, wrap(index), width, rowHeight);
                canvas.save();
                canvas.translate(0, middleTop + i * rowHeight);
                view.draw(canvas);
                canvas.restore();
            }
            if (drawShadows) {
                canvas.save();
                canvas.clipRect(0, 0, width, (height - rowHeight) / 2);
                canvas.drawColor(Color.argb(0x80, 0, 0, 0));
                canvas.restore();
                canvas.save();
                canvas.clipRect(0, (height + rowHeight) / 2, width, height);
                canvas.drawColor(Color.argb(0x80, 0, 0, 0));
                canvas.restore();
            }
        }
        if (wheelForeground != null) {
            wheelForeground.setBounds(0, 0, width, height);
            wheelForeground.draw(canvas);
        }
    }

    /** Binds item index into the reused view of this row and lays it out as one row. */
    private View drawRow(int row, int index, int width, int rowHeight) {
        View reuse = row < rowViews.size() ? rowViews.get(row) : null;
        View view = adapter.getView(index, reuse, null);
        if (reuse == null) {
            rowViews.add(view);
        } else if (view != reuse) {
            rowViews.set(row, view);
        }
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, rowHeight);
        return view;
    }
}
