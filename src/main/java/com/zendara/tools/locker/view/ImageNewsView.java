/*
 * Displays a news feed item as a title, an optional summary, a description line and an image, with
 * share and favorite buttons. The layout, with the image on top or on the right, depends on a flag
 * that has to be set before inflation. For that reason initialize is emptied and each constructor
 * inflates after super returns. setData fills the views and loads the image through the shared
 * Volley loader, and onClick relies on the NewsInfo that setData stored.
 */
package com.zendara.tools.locker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zendara.core.app.ImageLoaderManager;
import com.zendara.tools.locker.R;
import com.zendara.tools.util.ShareHelper;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;

public class ImageNewsView extends BaseItemView implements View.OnClickListener {
    private NewsInfo newsInfo;
    private TextView titleView;
    private DescLine descLine;
    private TextView summaryView;
    private ImageView imageView;
    private ImageView shareButton;
    private ImageView favoriteButton;
    /**
     * Set only by the two-argument constructor. The attribute constructors keep false and get the
     * right-image layout.
     */
    private boolean topImageLayout;
    private ImageLoader.ImageContainer imageContainer;

    public ImageNewsView(Context context, boolean useTopImageLayout) {
        super(context);
        topImageLayout = useTopImageLayout;
        inflateLayout();
    }

    public ImageNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public ImageNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void inflateLayout() {
        View view = LayoutInflater.from(getContext()).inflate(
                topImageLayout ? R.layout.news_top_img_news : R.layout.news_right_img_news, this);

        titleView = (TextView) view.findViewById(R.id.title);
        descLine = (DescLine) view.findViewById(R.id.descLine);
        summaryView = (TextView) view.findViewById(R.id.summary);
        imageView = (ImageView) view.findViewById(R.id.img);
        shareButton = (ImageView) view.findViewById(R.id.share_btn);
        favoriteButton = (ImageView) view.findViewById(R.id.favorite_btn);

        shareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
    }

    @Override
    public void setData(final FeedItem item) {
        // Items that are null or not news are ignored, leaving the views and newsInfo as they
        // were.
        if (item != null && item.isNewsType()) {
            newsInfo = item.asNewsInfo();
            titleView.setText(newsInfo.title);

            if (!TextUtils.isEmpty(newsInfo.summary)) {
                summaryView.setText(newsInfo.summary);
                summaryView.setVisibility(View.VISIBLE);
            } else {
                summaryView.setVisibility(View.GONE);
            }

            descLine.bindData(newsInfo.source, newsInfo.readCount, newsInfo.pubTime, newsInfo.createTime);
            updateFavoriteTint(newsInfo.isSticky);
            // Cancels the previous item's image request, so a reused view does not later receive
            // an older picture.
            if (imageContainer != null) {
                imageContainer.cancelRequest();
            }
            // Volley's ImageLoader calls onResponse right away, with a null bitmap when the image
            // is not cached. That clears the previous picture until the real one arrives. Errors
            // leave the image as it is.
            imageContainer = ImageLoaderManager.getInstance().getImageLoader().get(newsInfo.imageUrl, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    imageView.setImageBitmap(response.getBitmap());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            // Nothing is shared when the item has no url.
            if (!TextUtils.isEmpty(newsInfo.url)) {
                Uri uri = Uri.parse(newsInfo.url);

                // The shared link is taken from the "link" query parameter, or is the url itself
                // when it has none.
                String link = uri.getQueryParameter("link");
                if (TextUtils.isEmpty(link)) link = newsInfo.url;
                ShareHelper.share(getContext(), getContext().getString(R.string.locker_share_news,
                        newsInfo.title, link), getContext().getString(R.string.locker_share_title), getContext()
                        .getString(R.string.locker_share_title_message), null);
            }
        } else if (v == favoriteButton) {
            // The flag is flipped and the tint updated before the task runs, so the button shows
            // the new state at once. FavoriteTask receives the new value.
            newsInfo.isSticky = !newsInfo.isSticky;
            updateFavoriteTint(newsInfo.isSticky);

            TextNewsView.FavoriteTask favoriteTask = new TextNewsView.FavoriteTask(getContext(), newsInfo.isSticky, newsInfo);
            favoriteTask.execute();
        }
    }

    /**
     * SRC_ATOP paints the colour over the icon's opaque pixels: red for a favourite, black
     * otherwise.
     */
    private void updateFavoriteTint(boolean isFav) {
        if (isFav) {
            favoriteButton.setColorFilter(Color.parseColor("#FF4242"), PorterDuff.Mode.SRC_ATOP);
        } else {
            favoriteButton.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
