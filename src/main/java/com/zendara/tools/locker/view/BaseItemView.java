/*
 * Base for feed item views that inflate their own layout and fill it from a FeedItem through
 * setData.
 */
package com.zendara.tools.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welroro.locker.parser.FeedItem;

public abstract class BaseItemView
        extends
            FrameLayout {

    public BaseItemView(Context context) {
        super(context);
        initialize();
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Runs from every constructor, before subclass fields are assigned. A subclass that needs
     * constructor arguments for its layout overrides this and inflates afterwards.
     */
    protected void initialize() {
        inflateLayout();
    }

    protected abstract void inflateLayout();

    public abstract void setData(final FeedItem item);
}
