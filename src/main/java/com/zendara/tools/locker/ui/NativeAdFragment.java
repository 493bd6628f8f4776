/*
 * Renders one ad card in the pager from a NewsInfo passed in the fragment arguments. Banner and
 * icon load by URL through the shared Volley image loader. Title, summary and button label come
 * from the item, and ColorUtils picks the button colour from the title. The card sits in a
 * SwipeBackLayout draggable from both edges, and a finished swipe clicks the action button, which
 * getActionButton hands to callers. After the first layout pass the two corner views are moved to
 * the centre view's vertical position and then shown.
 */
package com.zendara.tools.locker.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.zendara.core.app.ImageLoaderManager;
import com.zendara.locker.widget.SwipeBackLayout;
import com.zendara.tools.locker.R;
import com.zendara.tools.util.ColorUtils;
import com.welroro.locker.parser.NewsInfo;

public class NativeAdFragment extends Fragment {

    private NewsInfo newsInfo;
    private NetworkImageView bannerView;
    private NetworkImageView iconView;
    private TextView titleView;
    private TextView descView;
    private Button actionButton;
    /**
     * Fetched from the ImageLoaderManager singleton when the fragment object is constructed,
     * before any lifecycle callback runs.
     */
    private ImageLoader imageLoader = ImageLoaderManager.getInstance().getImageLoader();
    private SwipeBackLayout swipeLayout;
    private View leftCorner;
    private View rightCorner;
    private View centerView;
    private int position;

    public static NativeAdFragment newInstance(NewsInfo newsInfo) {
        NativeAdFragment fragment = new NativeAdFragment();
        Bundle b = new Bundle();
        b.putParcelable("extra_data", newsInfo);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            newsInfo = args.getParcelable("extra_data");
            position = args.getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.m_locker_viewpager_native_ad_item, null, false);
        swipeLayout = (SwipeBackLayout)rootView.findViewById(R.id.swipeBackLayout);
        titleView = (TextView)rootView.findViewById(R.id.tv_news_title);
        descView = (TextView)rootView.findViewById(R.id.tv_news_des);
        actionButton = (Button)rootView.findViewById(R.id.ad_btn);
        bannerView = (NetworkImageView)rootView.findViewById(R.id.ad_banner);
        iconView = (NetworkImageView)rootView.findViewById(R.id.ad_icon);
        leftCorner = rootView.findViewById(R.id.battery_left_corner);
        rightCorner = rootView.findViewById(R.id.battery_right_corner);
        centerView = rootView.findViewById(R.id.ad_center);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the banner is given a default image; the icon has none and stays empty until its
        // URL loads.
        bannerView.setImageUrl(newsInfo.imageUrl, imageLoader);
        bannerView.setDefaultImageResId(R.drawable.default_banner);
        iconView.setImageUrl(newsInfo.gpUrl, imageLoader);
        titleView.setText(newsInfo.title);
        descView.setText(newsInfo.summary);
        swipeLayout.setDragEdge(SwipeBackLayout.DragEdge.BOTH);
        swipeLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeProgress(float progress, float screenProgress) {

            }

            @Override
            public boolean onEdgeOverScroll(int edgeFlag, int overScrollAmount) {
                // Returning false means this listener does not handle over-scroll past an edge.
                return false;
            }

            @Override
            public void onSwipeBackFinished() {
                // A completed swipe acts like a tap on the ad button
                actionButton.performClick();
            }
        });
        // The colour is derived from the title text, while the button label is the item's source
        // field rather than a call-to-action string.
        actionButton.setBackgroundColor(ColorUtils.getColorFor(newsInfo.title));
        actionButton.setText(newsInfo.source);
        // The corner positions need centerView's laid-out Y, which is only known after layout. The
        // listener runs once and removes itself, so later layout passes never move the corners
        // again.
        centerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both corners take the centre view's Y as their vertical offset and become
                // visible only after that, so they are never shown at an unset position.
                leftCorner.setTranslationY(centerView.getY());
                rightCorner.setTranslationY(centerView.getY());
                leftCorner.setVisibility(View.VISIBLE);
                rightCorner.setVisibility(View.VISIBLE);
                centerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null until onCreateView has run.
     */
    public Button getActionButton() {
        return actionButton;
    }
}
