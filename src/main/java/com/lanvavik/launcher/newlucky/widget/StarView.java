/*
 * A FrameLayout with only the layout-inflation constructor, adding no drawing or behaviour.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 闪星view
 */
public class StarView extends FrameLayout {
    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
