/*
 * Lists the stored favorites and opens a news page when one is tapped. onResume starts
 * FavoritesLoadTask each time. The task reads FavoriteDao on a background thread, then either
 * hands the items to the adapter or swaps the list for an empty view inflated on first use.
 * Reloading on every resume lets favorites added or removed elsewhere, such as in the browser
 * screen, appear when the user returns.
 */
package com.zendara.tools.locker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendara.tools.util.WindowUtils;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.process.ProcessBaseActivity;
import com.welroro.locker.data.db.FavoriteDao;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;
import com.welroro.locker.util.NewsUtils;

import java.util.List;

public class NewsFavoriteActivity extends ProcessBaseActivity {
    private NewsListAdapter adapter;
    private ListView newsList;
    private Context appContext;
    private ViewStub emptyViewStub;
    private View emptyView;
    private View quickUpView;

    public static final void start(Context context) {
        Intent intent = new Intent(context, NewsFavoriteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_favorite_act);
        appContext = getApplicationContext();
        WindowUtils.setupSystemBars(getWindow(), null, WindowUtils.FLAG_STATUS_BAR);
        initViews();
        adapter = new NewsListAdapter(this);
        newsList.setAdapter(adapter);
        newsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only news items open a page, and any other FeedItem is ignored on click. The
                // cast relies on every item whose isNewsType() is true being a NewsInfo.
                Object o = newsList.getAdapter().getItem(position);
                if (o instanceof FeedItem) {
                    FeedItem newsInfo = (FeedItem) o;
                    if (newsInfo.isNewsType()) {
                        NewsUtils.openNewsPage(NewsFavoriteActivity.this, (NewsInfo) newsInfo);
                    }
                }
            }
        });
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newsList = (ListView) findViewById(R.id.newslist);
        emptyViewStub = (ViewStub) findViewById(R.id.empty_view);
        quickUpView = findViewById(R.id.quick_up);
        quickUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A list scrolled past item 30 first jumps to item 30, so the smooth scroll to the
                // top animates over at most 30 rows in 100 ms.
                if (newsList.getLastVisiblePosition() >= 30) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        newsList.setSelectionFromTop(30, 0);
                    } else {
                        newsList.setSelection(30);
                    }
                }
                newsList.smoothScrollToPositionFromTop(0, 0, 100);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a fresh task on each resume; each task ends in showFavorites on the main thread.
        new FavoritesLoadTask().execute();
    }

    public void showEmptyView() {
        if (emptyViewStub != null) {
            // The stub is inflated only on the first call, and the same view is reused afterwards.
            if (emptyView == null) {
                emptyView = emptyViewStub.inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
            newsList.setVisibility(View.GONE);
            // The click listener and summary text are set again on every call.
            emptyView.findViewById(R.id.go_to_news_page).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsLockerActy.start(NewsFavoriteActivity.this);
                }
            });
            TextView tips2 = (TextView) emptyView.findViewById(R.id.summary);
            // The summary is the two tip strings joined by a single space.
            tips2.setText(appContext.getString(R.string.favorite_empty_tips1) + " " + appContext.getString(R.string.favorite_empty_tips2));
        }
    }

    public void hideEmptyView() {
        // If the empty view was never inflated, nothing changes.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            newsList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private class FavoritesLoadTask extends AsyncTask<Void, Void, List<FeedItem>> {
        @Override
        protected List<FeedItem> doInBackground(Void... params) {
            return loadFavorites(params);
        }

        @Override
        protected void onPostExecute(List<FeedItem> newsInfos) {
            showFavorites(newsInfos);
        }

        protected List<FeedItem> loadFavorites(Void... params) {
            FavoriteDao manager = new FavoriteDao(getApplicationContext());
            List<FeedItem> list = manager.listFavorites();
            return list;
        }

        protected void showFavorites(List<FeedItem> newsInfos) {
            // The activity may have finished while the query ran; the result is then dropped.
            if (isFinishing()) {
                return;
            }

            // A null or empty result only shows the empty view; the adapter keeps its previous
            // items behind it.
            if (newsInfos == null || newsInfos.isEmpty()) {
                showEmptyView();
                return;
            }

            hideEmptyView();
            if (adapter != null) {
                adapter.setItems(newsInfos);
            }
        }
    }
}
