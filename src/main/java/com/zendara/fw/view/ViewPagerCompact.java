package com.zendara.fw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that, with nesting enabled, leaves a horizontal swipe to a page's child that can
 * still scroll that way; otherwise every horizontal swipe turns the page.
 */
public class ViewPagerCompact extends ViewPager {

    private boolean nestingEnabled;

    public ViewPagerCompact(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestingEnabled(boolean enabled) {
        nestingEnabled = enabled;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return nestingEnabled && super.canScroll(v, checkV, dx, x, y);
    }
}
