/*
 * A DescLine restyled for the locker screen. Each bind hides the share and favorite buttons found
 * in its view tree and sets 12 sp white text and white dividers.
 */
package com.zendara.tools.locker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.zendara.tools.locker.R;

public class LockerDescLine extends DescLine {

    public LockerDescLine(Context context) {
        this(context, null, 0);
    }

    public LockerDescLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockerDescLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Styling runs after super.bindData on every bind, so it is in place whenever data is shown.
     * setTextSize with one argument uses sp units.
     */
    @Override
    public void bindData(String from, int readCount, long pubTime, long createTime) {
        super.bindData(from, readCount, pubTime, createTime);
        findViewById(R.id.share_btn).setVisibility(View.GONE);
        findViewById(R.id.favorite_btn).setVisibility(View.GONE);
        fromView.setTextSize(12);
        countView.setTextSize(12);
        timeView.setTextSize(12);

        fromView.setTextColor(Color.WHITE);
        countView.setTextColor(Color.WHITE);
        timeView.setTextColor(Color.WHITE);

        dividerOne.setBackgroundColor(Color.WHITE);
        dividerTwo.setBackgroundColor(Color.WHITE);
    }
}
