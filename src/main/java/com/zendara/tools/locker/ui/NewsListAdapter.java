/*
 * Backs a list of FeedItem rows. The item's position field picks either a text-only row or an
 * image row, and recycled views are rebound with each item's data.
 */
package com.zendara.tools.locker.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendara.tools.locker.view.BaseItemView;
import com.zendara.tools.locker.view.ImageNewsView;
import com.zendara.tools.locker.view.TextNewsView;
import com.welroro.locker.parser.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private final List<FeedItem> items = new ArrayList<>();
    private Context context;

    public NewsListAdapter(Context ctx) {
        context = ctx;
    }

    /**
     * A null or empty list is ignored and the previous items stay shown. A non-empty list replaces
     * every item and refreshes the list.
     */
    public void setItems(List<FeedItem> newsList) {
        if (newsList != null && newsList.size() > 0) {
            items.clear();
            items.addAll(newsList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }

    public FeedItem getNewsItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The view type is the item's position field, so it must be 0 or 1 to fit the two types
     * declared below. The list matches recycled views by this type.
     */
    @Override
    public int getItemViewType(int position) {
        FeedItem feedItem = getNewsItem(position);
        return feedItem.position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FeedItem feedItem = getNewsItem(i);
        if (view == null) {
            if (feedItem.position == 0) {
                view = new TextNewsView(context);
            } else {
                // Image rows get a flag that is true only for items of type 3.
                view = new ImageNewsView(context, (feedItem.type == 3));
            }
        }
        // Both row classes are BaseItemView, and data is bound on every call, whether the view is
        // new or recycled.
        BaseItemView item = (BaseItemView) view;
        item.setData(feedItem);
        return view;
    }
}
