/*
 * Drives a horizontal drag of its child with ViewDragHelper. Touches are intercepted only while
 * dragEdge is set, and the child moves sideways within one width either way while its top stays
 * fixed. Each move reports progress to the listener. On release the child settles either
 * off-screen or back at 0; computeScroll steps that animation and, once it stops with finishing
 * set, clears the flag and calls onSwipeBackFinished.
 */
package com.zendara.locker.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets its content be dragged sideways. Released past a third of the width (or flung), the
 * content leaves the screen and the listener hears onSwipeBackFinished, unless its
 * onEdgeOverScroll takes the swipe (returns true), then the content slides back as after a short
 * drag.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        BOTH
    }

    public interface OnSwipeBackListener {
        /** progress: share of the finishing distance dragged (0..1); screenProgress: of the width. */
        void onSwipeProgress(float progress, float screenProgress);

        /** edgeFlag: ViewDragHelper.EDGE_LEFT / EDGE_RIGHT, the side the content leaves by. */
        boolean onEdgeOverScroll(int edgeFlag, int overScrollAmount);

        void onSwipeBackFinished();
    }

    private final ViewDragHelper dragHelper;
    private DragEdge dragEdge = DragEdge.BOTH;
    private OnSwipeBackListener listener;
    /**
     * Set on a release that sends the child off-screen. While it is true no new drag can capture
     * the child, and computeScroll delivers the finish once.
     */
    private boolean finishing;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A null dragEdge turns interception off, so touches go to the children.
        return dragEdge != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always consumes the event, so the helper sees the whole gesture after the down.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (finishing) {
            finishing = false;
            if (listener != null) {
                listener.onSwipeBackFinished();
            }
        }
    }

    private float finishDistance() {
        // A third of the width, e.g. 360 px for a 1080 px layout.
        return getWidth() / 3f;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !finishing;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Clamped to [-width, width], so the child can leave fully by either side.
            return Math.max(-getWidth(), Math.min(getWidth(), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (listener != null && getWidth() > 0) {
                float dragged = Math.abs(left);
                // Example: width 900 and left -150 give progress 0.5 (150/300) and screenProgress
                // about 0.17.
                listener.onSwipeProgress(Math.min(1f, dragged / finishDistance()), dragged / getWidth());
            }
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int left = child.getLeft();
            // Out when dragged past the distance, or when flung faster than the minimum velocity
            // in the direction already dragged (xvel and left share a sign); a fling back toward
            // the start never finishes.
            boolean out = Math.abs(left) > finishDistance()
                    || (Math.abs(xvel) > dragHelper.getMinVelocity() && xvel * left > 0);
            if (out && listener != null && listener.onEdgeOverScroll(
                    left < 0 ? ViewDragHelper.EDGE_LEFT : ViewDragHelper.EDGE_RIGHT, Math.abs(left))) {
                out = false;
            }
            // e.g. left 400 on width 900 settles at 900; a kept or vetoed swipe settles at 0.
            int finalLeft = out ? (left < 0 ? -getWidth() : getWidth()) : 0;
            finishing = out;
            if (dragHelper.settleCapturedViewAt(finalLeft, child.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            } else {
                // No animation was started because the child is already in place, so the finish
                // check runs now.
                computeScroll();
            }
        }
    }
}
