/*
 * Covers favorites through NewsLoader and FavoriteDao on a fresh database. A news item is saved,
 * then favorited and unfavorited through the loader, whose work runs on the shared work thread
 * that idle() drains. Favoriting marks the item sticky both in the favorites list and in the news
 * table. Then 51 favorites added directly through the DAO show the cap of 50, with the oldest
 * dropped and the newest listed first.
 */
package com.welroro.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.welroro.locker.data.db.FavoriteDao;
import com.welroro.locker.data.db.NewsDao;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.ItemParser;
import com.welroro.locker.parser.NewsInfo;
import com.zendara.tools.locker.core.SharedWorkThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Favorites, data side: a news item favorited and unfavorited, the list, and at most 50 kept. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static NewsInfo news(String id) throws Exception {
        // Builds a NewsInfo from type-3 JSON whose unqid is the given id and whose url and title
        // are derived from it.
        return (NewsInfo) ItemParser.createItem(3, 1, "{\"type\":3,\"unqid\":\"" + id
                + "\",\"url\":\"http://news.example.com/" + id + "\",\"title\":\"News " + id + "\"}");
    }

    private void idle() {
        // The loader queues its work on this looper, so idling runs that work before the
        // assertions.
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
    }

    @Test
    public void favoritesAreAddedListedRemovedAndCapped() throws Exception {
        TestSupport.freshDatabase();
        com.welroro.locker.news.NewsLoader cache =
                new com.welroro.locker.news.NewsLoader(context, SharedWorkThread.getThread().getLooper());
        FavoriteDao favorites = new FavoriteDao(context);
        NewsDao newsDao = new NewsDao(context);
        NewsInfo item = news("f1");
        // The item is saved to the news table first so its sticky flag can be checked there.
        cache.saveNewsList(Collections.<FeedItem>singletonList(item));

        cache.addFavorite(item);
        idle();
        List<FeedItem> list = favorites.listFavorites();
        assertEquals(1, list.size());
        assertEquals("News f1", list.get(0).asNewsInfo().title);
        assertTrue(list.get(0).isSticky);
        // loadPage(-1, 0) is read only for its first row, the single saved item.
        assertTrue(newsDao.loadPage(-1, 0).get(0).isSticky);

        cache.removeFavorite("f1");
        idle();
        assertEquals(0, favorites.count());
        assertFalse(newsDao.loadPage(-1, 0).get(0).isSticky);

        // i runs from 100 to 150, adding 51 favorites, one more than the cap.
        for (int i = 100; i <= 150; i++) {
            favorites.addFavorite(news("f" + i));
            Thread.sleep(2); // fav_time is the wall clock's, which Robolectric's clock does not move
        }
        assertEquals(50, favorites.count());
        list = favorites.listFavorites();
        // Newest first: f150 is at index 0, and f101 is at index 49 because f100, the oldest, was
        // dropped.
        assertEquals("f150", list.get(0).uniqueId);
        assertEquals("f101", list.get(49).uniqueId);
    }
}
