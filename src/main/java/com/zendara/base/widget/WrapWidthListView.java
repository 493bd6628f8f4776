/*
 * A ListView that sizes its width to its widest attached child plus horizontal padding, whatever
 * width the parent offers.
 */
package com.zendara.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class WrapWidthListView extends ListView {

	public WrapWidthListView(Context context) {
		super(context);
	}

	public WrapWidthListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapWidthListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxChildWidth = 0;
		// Only rows already attached count; before the first layout there are none, so the width
		// is padding alone.
		for (int i = 0; i < getChildCount(); i++) {
			View itemView = getChildAt(i);
			// UNSPECIFIED width lets each row report its natural width.
			itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			int itemWidth = itemView.getMeasuredWidth();
			if (itemWidth > maxChildWidth) {
				maxChildWidth = itemWidth;
			}
		}

		int widthSize = getPaddingLeft() + maxChildWidth + getPaddingRight();
		// EXACTLY replaces the parent's width spec, so super.onMeasure uses this width.
		int widthMode = MeasureSpec.EXACTLY;
		final int measureWidth = MeasureSpec.makeMeasureSpec(widthSize, widthMode);

		super.onMeasure(measureWidth, heightMeasureSpec);
	}
}
