/*
 * Receives loaded feed items, either as a typed page or whole.
 */
package com.welroro.locker;

import com.welroro.locker.parser.FeedItem;

import java.util.List;

public interface ResultListener {
    void onNewsPage(List<FeedItem> items, int page);

    void onNews(List<FeedItem> items);
}
