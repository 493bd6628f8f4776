/*
 * Shows a text-only news card in the pager. newInstance stores the NewsInfo and page position in
 * the arguments, onCreate reads them back, and onActivityCreated fills the title, description line
 * and summary. The background cycles through six fixed colours by position, and short screens cap
 * the summary at seven lines.
 */
package com.zendara.tools.locker.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.launcher.display.DensityUtils;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.view.LockerDescLine;
import com.welroro.locker.parser.NewsInfo;

public class TextNewsFragment extends Fragment {

    private int position; // 每一页的位置

    private NewsInfo newsInfo;

    private TextView titleView;
    private LockerDescLine descLine;
    private TextView descView;

    /**
     * Indexed by position modulo the array length, so pages 0 and 6 share the first colour and
     * page 7 gets the second.
     */
    private int[] bgColors = new int[]{
            Color.parseColor("#4791DE"),
            Color.parseColor("#7C4EC1"),
            Color.parseColor("#4EC171"),
            Color.parseColor("#BA3F3F"),
            Color.parseColor("#4EB5C1"),
            Color.parseColor("#CE8C45")
    };


    public static TextNewsFragment newInstance(NewsInfo newsInfo, int position) {
        TextNewsFragment fragment = new TextNewsFragment();
        Bundle b = new Bundle();
        b.putParcelable("extra_data", newsInfo);
        b.putInt("position", position);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments position stays 0 and newsInfo stays null.
        if (args != null) {
            newsInfo = args.getParcelable("extra_data");
            position = args.getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.m_locker_viewpager_no_img_item, null, false);
        titleView = (TextView)rootView.findViewById(R.id.tv_news_title);
        descLine = (LockerDescLine)rootView.findViewById(R.id.desline);
        descView = (TextView)rootView.findViewById(R.id.tv_news_des);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText(newsInfo.title);
        descLine.bindData(newsInfo.source, newsInfo.readCount, newsInfo.pubTime, newsInfo.createTime);
        // A screen height of 480 or less limits the summary to 7 lines; taller screens keep the
        // layout's setting.
        if (DensityUtils.getScreenHeight(getActivity()) <= 480) {
            descView.setMaxLines(7);
        }

        descView.setText(newsInfo.summary);
        // getView() returns the root from onCreateView, which has already run by
        // onActivityCreated.
        getView().setBackgroundColor(bgColors[position % bgColors.length]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
