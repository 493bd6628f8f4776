/*
 * Shows a news item's source, read count and relative publish time in one horizontal row. bindData
 * hides the source and its divider when the source is empty, always shows the count, and leaves
 * the time to updateTimeText. Subclasses restyle the protected views after binding.
 */
package com.zendara.tools.locker.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.tools.locker.R;

public class DescLine
        extends
            LinearLayout {

    /**
     * Application context, used to format the read-count string.
     */
    private Context appContext;
    protected TextView fromView;
    protected TextView countView;
    protected TextView timeView;
    protected View dividerOne;
    protected View dividerTwo;

    /**
     * Fixed texts read once at setup: one for items a week old or more, the other for items under
     * a minute old.
     */
    private String oneWeekText;
    private String justNowText;

    public DescLine(Context context) {
        super(context);

        initViews(context);
    }

    public DescLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public DescLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        appContext = context.getApplicationContext();
        inflate(context, R.layout.news_desc_line, this);
        setOrientation(LinearLayout.HORIZONTAL);

        fromView = (TextView) findViewById(R.id.from);
        countView = (TextView) findViewById(R.id.count);
        timeView = (TextView) findViewById(R.id.time);
        dividerOne = findViewById(R.id.divider1);
        dividerTwo = findViewById(R.id.divider2);

        Resources resources = getResources();
        justNowText = resources
                .getString(R.string.time_ago_just_now);
        oneWeekText = resources.getString(R.string.one_week);
    }

    /**
     * The source text and the first divider are shown or hidden together, so the divider never
     * stands beside an empty source.
     */
    public void bindData(String from, int readCount, long pubTime, long createTime) {
        if (!TextUtils.isEmpty(from)) {
            fromView.setText(from);
            fromView.setVisibility(View.VISIBLE);
            dividerOne.setVisibility(View.VISIBLE);
        } else {
            fromView.setVisibility(View.GONE);
            dividerOne.setVisibility(View.GONE);
        }
        countView.setText(appContext.getString(R.string.read_count, readCount));
        countView.setVisibility(View.VISIBLE);

        updateTimeText(pubTime, createTime);
    }

    public TextView getCount() {
        return countView;
    }

    public TextView getTime() {
        return timeView;
    }

    public TextView getFrom() {
        return fromView;
    }

    public final View getDivider1() {
        return dividerOne;
    }

    public final View getDivider2() {
        return dividerTwo;
    }

    /**
     * Hides the time and the second divider when the item was created 12 hours or more after
     * publication. Otherwise the age since pubTime picks the unit. Under a minute gives the
     * just-now text, which also covers a pubTime in the future. Next come whole minutes, hours and
     * days, rounded down, each followed by the singular or plural unit and the before text. Seven
     * days or more gives the one-week text.
     */
    private void updateTimeText(long pubTime, long createTime) {
        // 12 × 60 × 60 × 1000 = 43,200,000 ms. Every bound in this method fits in an int, the
        // largest being 604,800,000 for a week.
        if (createTime - pubTime >= 12 * 60 * 60 * 1000) {
            dividerTwo.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        } else {
            long now = System.currentTimeMillis();
            long diff = now - pubTime;

            if (diff < 60 * 1000) {
                timeView.setText(justNowText);
            } else if (diff < 60 * 60 * 1000) {
                // For example, a diff of 150,000 ms gives 2 with the plural unit, and 90,000 ms
                // gives 1 with the singular.
                long minutes = diff / (60 * 1000);
                timeView.setText(minutes
                        + getResources().getString(
                                minutes > 1
                                        ? R.string.time_ago_minutes
                                        : R.string.time_ago_minute)
                        + getResources().getString(R.string.time_ago_before));
            } else if (diff < 24 * 60 * 60 * 1000) {
                long hours = diff / (60 * 60 * 1000);
                timeView.setText(hours
                        + getResources().getString(
                                hours > 1
                                        ? R.string.time_ago_hours
                                        : R.string.time_ago_hour)
                        + getResources().getString(R.string.time_ago_before));
            } else if (diff < 7 * 24 * 60 * 60 * 1000) {
                long days = diff / (24 * 60 * 60 * 1000);
                timeView.setText(days
                        + getResources().getString(
                                days > 1
                                        ? R.string.time_ago_days
                                        : R.string.time_ago_day)
                        + getResources().getString(R.string.time_ago_before));
            } else {
                timeView.setText(oneWeekText);
            }

            timeView.setVisibility(View.VISIBLE);
            dividerTwo.setVisibility(View.VISIBLE);
        }
    }
}
