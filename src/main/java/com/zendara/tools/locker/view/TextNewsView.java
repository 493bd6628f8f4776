/*
 * Shows one news item as text: title, an optional summary, a description line, and share and
 * favorite buttons. The views are found in inflateLayout. setData stores the news item that both
 * button handlers act on, so clicks rely on a news item having been set. Toggling favorite flips
 * the item's sticky flag, recolors the button at once, and writes the change to the favorite and
 * news tables on a background task.
 */
package com.zendara.tools.locker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.tools.locker.R;
import com.zendara.tools.util.ShareHelper;
import com.welroro.locker.data.db.FavoriteDao;
import com.welroro.locker.data.db.NewsDao;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;

public class TextNewsView extends BaseItemView implements View.OnClickListener {
    private TextView titleView;
    private DescLine descLine;
    private TextView summaryView;
    private ImageView shareButton;
    private ImageView favoriteButton;
    private NewsInfo newsInfo;

    public TextNewsView(Context context) {
        super(context);
    }

    public TextNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateLayout() {
        // Inflating with this view as the root attaches the layout to it and returns this view, so
        // the children are looked up here.
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.news_text_news, this);
        titleView = (TextView) mainView.findViewById(R.id.title);
        descLine = (DescLine) mainView.findViewById(R.id.descLine);
        summaryView = (TextView) mainView.findViewById(R.id.summary);
        shareButton = (ImageView) mainView.findViewById(R.id.share_btn);
        favoriteButton = (ImageView) mainView.findViewById(R.id.favorite_btn);
        shareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
    }

    @Override
    public void setData(FeedItem data) {
        // A null or non-news item changes nothing and keeps the earlier item, so later clicks
        // still act on that earlier item.
        if (data == null || !data.isNewsType()) return;
        newsInfo = data.asNewsInfo();
        titleView.setText(newsInfo.title);
        if (!TextUtils.isEmpty(newsInfo.summary)) {
            summaryView.setText(newsInfo.summary);
            summaryView.setVisibility(VISIBLE);
        } else {
            summaryView.setVisibility(GONE);
        }
        descLine.bindData(newsInfo.source, newsInfo.readCount, newsInfo.pubTime, newsInfo.createTime);
        // The sticky flag serves as the favorite state that sets the button's tint.
        setFavoriteColor(newsInfo.isSticky);
    }

    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            String url = newsInfo.url;
            // Nothing is shared without a url. The shared text is built from the title and the
            // url's "link" query parameter, or from the url itself when it has none.
            if (!TextUtils.isEmpty(newsInfo.url)) {
                Uri uri = Uri.parse(newsInfo.url);
                // Example: a url whose query holds link=abc shares abc, while a url with no such
                // parameter shares the whole url.
                String link = uri.getQueryParameter("link");
                if (TextUtils.isEmpty(link)) link = newsInfo.url;
                String tips = getContext().getString(R.string.locker_share_news, newsInfo.title, link);
                ShareHelper.share(getContext(), tips,
                        getContext().getString(R.string.locker_share_title),
                        getContext().getString(R.string.locker_share_title_message),
                        null);
            }
        } else if (v == favoriteButton) {
            // The flag is flipped before the task is made, so the task receives the new state; the
            // table writes run on a background thread, not the UI thread.
            newsInfo.isSticky = !newsInfo.isSticky;
            setFavoriteColor(newsInfo.isSticky);
            new FavoriteTask(getContext(), newsInfo.isSticky, newsInfo).execute();
        }
    }

    private void setFavoriteColor(boolean favorite) {
        // SRC_ATOP tints only the icon's drawn pixels: red for a favorite, black otherwise.
        if (favorite) {
            favoriteButton.setColorFilter(Color.parseColor("#FF4242"), PorterDuff.Mode.SRC_ATOP);
        } else {
            favoriteButton.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Static, so it holds no reference to the enclosing view; it keeps the item and two DAOs built
     * from the context.
     */
    static class FavoriteTask extends AsyncTask<Void, Void, Void> {
        final NewsDao newsDao;
        final boolean favorite;
        final NewsInfo news;
        final FavoriteDao favoriteDao;

        public FavoriteTask(Context context, boolean favorite, NewsInfo news) {
            this.favoriteDao = new FavoriteDao(context);
            this.newsDao = new NewsDao(context);
            this.favorite = favorite;
            this.news = news;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            // Adding writes the item to the favorite table and sets its news row's flag to 1;
            // removing deletes it by id and sets the flag to 0.
            if (favorite) {
                favoriteDao.addFavorite(news);
                newsDao.setFavorite(news.uniqueId, 1);
            } else {
                favoriteDao.deleteById(news.uniqueId);
                newsDao.setFavorite(news.uniqueId, 0);
            }
            return null;
        }
    }
}
