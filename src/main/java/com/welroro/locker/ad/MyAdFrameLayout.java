/*
 * Concrete ad container with no behaviour of its own, usable from code or XML, with the parent's
 * fill-on-layout logic.
 */
package com.welroro.locker.ad;

import android.content.Context;
import android.util.AttributeSet;

public class MyAdFrameLayout extends AdInjector.AbsAdFillFrameLayout {

	public MyAdFrameLayout(Context context) {
		super(context);
	}

	public MyAdFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MyAdFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
