/*
 * An indeterminate spinner that shows and hides itself. startLoading and stopLoading only switch
 * visibility, and GONE also gives up its layout space.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner shown while the game's resources load.
 */
public class LuckyLoadingView extends ProgressBar {

    public LuckyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        setVisibility(GONE);
    }
}
