/*
 * A LinearLayout that, in vertical orientation with an exact height and at least two children,
 * makes the first child absorb any shortage of space. It measures once with an unspecified height
 * to learn every child's natural height and once at the exact height, then, if the natural heights
 * plus margins exceed the space inside the padding, re-measures the later children at their
 * natural heights and gives the first child only the remainder. All other cases use plain
 * LinearLayout measuring.
 */
package com.welroro.locker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 高度固定的纵向布局中，内容超出时压缩第一个子视图，使其余子视图保持测得的高度。
 */
public class StretchFirstChildLayout extends LinearLayout {

    protected static final String TAG = StretchFirstChildLayout.class.getSimpleName();


    public StretchFirstChildLayout(Context context) {
        super(context);
    }

    public StretchFirstChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int childCount = getChildCount();
        // With fewer than two children there is nothing to trade against the first.
        if (childCount < 2) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only an exact height gives a fixed space to fit; AT_MOST and UNSPECIFIED fall back to
        // LinearLayout.
        switch (heightSpecMode) {
            case MeasureSpec.EXACTLY: {
                int orientation = getOrientation();
                if (orientation == LinearLayout.HORIZONTAL) {
                    measureHorizontal(widthMeasureSpec, heightMeasureSpec);
                } else if (orientation == LinearLayout.VERTICAL) {
                    measureVertical(widthMeasureSpec, heightMeasureSpec);
                }
                break;
            }
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
        }

    }

    @SuppressLint("WrongCall")
    protected void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("WrongCall")
    protected void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int othersHeight = 0;
        int firstChildHeight = 0;

        final int count = getChildCount();
        final View firstChildView = getChildAt(0);
        final int[] childHeights = new int[count];
        // Pass 0 measures with UNSPECIFIED to get natural heights, pass 1 with EXACTLY at the
        // given size; the measured height left by pass 1 is this layout's final height.
        for (int index = 0; index < 2; index++) {
            switch (index) {
                case 0:
                    heightMode = MeasureSpec.UNSPECIFIED;
                    break;
                case 1:
                    heightMode = MeasureSpec.EXACTLY;
                    break;
                default:
                    break;
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
            switch (heightMode) {
                case MeasureSpec.AT_MOST:
                    break;
                case MeasureSpec.UNSPECIFIED:
                    // GONE children keep their slot in childHeights but add nothing to
                    // othersHeight, which includes each counted child's vertical margins.
                    firstChildHeight = firstChildView.getMeasuredHeight();
                    childHeights[0] = firstChildHeight;
                    for (int i = 1; i < count; i++) {
                        View child = getChildAt(i);
                        int childHeight = child.getMeasuredHeight();
                        childHeights[i] = childHeight;
                        if (child.getVisibility() == View.GONE) {
                            continue;
                        }
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                        othersHeight += childHeight + lp.topMargin + lp.bottomMargin;
                    }
                    break;
                case MeasureSpec.EXACTLY:
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) firstChildView.getLayoutParams();
                    // The first child's height is the larger of this pass and its natural height,
                    // plus its margins, e.g. natural 300 and exact 250 give 300.
                    int newHeight = firstChildView.getMeasuredHeight();
                    if (newHeight <= firstChildHeight) {
                        newHeight = firstChildHeight;
                    }
                    firstChildHeight = newHeight + lp.topMargin + lp.bottomMargin;
                    break;
            }
        }

        int measuredHeight = getMeasuredHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int verticalPadding = paddingTop + paddingBottom;
        // e.g. a measured 800 with 20 px padding top and bottom leaves 760; others 500 plus first
        // 300 overflow by 40, so the children are re-measured.
        if (othersHeight + firstChildHeight - (measuredHeight - verticalPadding) > 0) {
            // The exact pass may have shrunk these children, so each is forced back to its natural
            // height, keeping the width from the last pass.
            for (int i = 1; i < count; i++) {
                View firstChildView2 = getChildAt(i);
                firstChildView2.measure(
                        MeasureSpec.makeMeasureSpec(firstChildView2.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeights[i], MeasureSpec.EXACTLY)
                );
            }
            // Continuing the example with no first-child margins: 800 − 40 − 500 = 260; the max
            // keeps it at 0 when the other children alone fill the space.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) firstChildView.getLayoutParams();
            // 第一个子视图只取其余子视图占用后剩下的高度
            int firstChildViewTotalHeight = Math.max(0, measuredHeight - verticalPadding - othersHeight - lp.topMargin - lp.bottomMargin);
            int width = firstChildView.getMeasuredWidth();
            firstChildView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(firstChildViewTotalHeight, MeasureSpec.EXACTLY)
            );
        }
    }

}
