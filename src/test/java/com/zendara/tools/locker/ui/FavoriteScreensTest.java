/*
 * Checks the favorites screen against favorites saved from the lock screen side through
 * NewsLoader, or directly through FavoriteDao: it lists them newest first, removes them from
 * either side, shares them and keeps the 50-item cap. news builds a NewsInfo from JSON, and until
 * and list wait on background work through Screens.until before asserting. Every test starts from
 * a fresh database and closes its screens afterwards. Saves that are meant to sort by time are
 * spaced at least 2 ms apart.
 */
package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welroro.locker.NewsLoader;
import com.welroro.locker.TestSupport;
import com.welroro.locker.data.db.FavoriteDao;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.ItemParser;
import com.welroro.locker.parser.NewsInfo;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.core.SharedWorkThread;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.view.TextNewsView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Favorites on their screens: favorites starred on the lock screen, listed, removed, at most 50 kept. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteScreensTest {
    /**
     * The application this run's activities and the DAO share.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same favorites the screens write, so a test can wait on the count.
     */
    private final FavoriteDao favorites = new FavoriteDao(app);

    @Before
    public void setUp() throws Exception {
        // A fresh database makes every count below start from zero.
        TestSupport.freshDatabase();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /**
     * Item type 3 parses as NewsInfo; the url has no "link" parameter, so sharing falls back to
     * the url itself.
     */
    private static NewsInfo news(String id) throws Exception {
        return (NewsInfo) ItemParser.createItem(3, 1, "{\"type\":3,\"unqid\":\"" + id
                + "\",\"url\":\"http://127.0.0.1/news/page/" + id + "\",\"title\":\"News " + id + "\"}");
    }

    private void until(BooleanSupplier done) throws Exception {
        Screens.until(app, done);
    }

    /**
     * Waits until the adapter holds count rows, then runs the main looper so the rows are laid out
     * as children.
     */
    private ListView list(ActivityController<NewsFavoriteActivity> screen, int count) throws Exception {
        ListView list = screen.get().findViewById(R.id.newslist);
        until(() -> list.getAdapter().getCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void favoritesAreListedAndRemoved() throws Exception {
        // Text rows: favorites starred while pictures are off.
        SharedPrefStore.putBoolean(app, "key_locker_news_network_show_images", false);
        // Saving through NewsLoader is the same call the lock screen's star makes.
        NewsLoader lockScreen = new NewsLoader(app);
        lockScreen.saveNews(news("a"));
        until(() -> favorites.count() == 1);
        Thread.sleep(2); // fav_time is the wall clock's, which Robolectric's clock does not move
        lockScreen.saveNews(news("b"));
        until(() -> favorites.count() == 2);

        ActivityController<NewsFavoriteActivity> screen = Screens.open(NewsFavoriteActivity.class, null);
        // Row 0 is "News b", since b was starred last and the list puts the newest first.
        TextNewsView row = (TextNewsView) list(screen, 2).getChildAt(0);
        assertEquals("News b", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Clicking the star on a listed favorite removes it.
        row.findViewById(R.id.favorite_btn).performClick();
        // The count the Settings row shows.
        until(() -> favorites.count() == 1);
        // Pausing and resuming reloads the list, which now holds only "a".
        screen.pause().resume();
        assertEquals("a", ((FeedItem) list(screen, 1).getAdapter().getItem(0)).uniqueId);

        // Removing from the lock screen side too must empty the list once it reloads.
        lockScreen.removeFavorite("a");
        until(() -> favorites.count() == 0);
        screen.pause().resume();
        // With no favorites left, the page offers a link to the news and hides the list.
        until(() -> screen.get().findViewById(R.id.go_to_news_page) != null);
        assertEquals(View.GONE, screen.get().findViewById(R.id.newslist).getVisibility());
    }

    @Test
    public void aFavoriteWithoutALinkParameterIsSharedByItsUrl() throws Exception {
        // The url has no "link" parameter: its row (text and picture) and its page share the url itself.
        SharedPrefStore.putBoolean(app, "key_locker_news_network_show_images", false);
        // "a" is saved while pictures are off and "b" while they are on, so the list holds one
        // text row and one picture row.
        new NewsLoader(app).saveNews(news("a"));
        until(() -> favorites.count() == 1);
        SharedPrefStore.putBoolean(app, "key_locker_news_network_show_images", true);
        Thread.sleep(2);
        new NewsLoader(app).saveNews(news("b"));
        until(() -> favorites.count() == 2);
        ActivityController<NewsFavoriteActivity> screen = Screens.open(NewsFavoriteActivity.class, null);
        ListView list = list(screen, 2);
        // Child 0 is "b", the newest; the shared text is its title, a space and its url.
        list.getChildAt(0).findViewById(R.id.share_btn).performClick();
        assertEquals("News b http://127.0.0.1/news/page/b", shadowOf(app).getNextStartedActivity().getStringExtra("extra_sns_message"));
        list.getChildAt(1).findViewById(R.id.share_btn).performClick();
        assertEquals("News a http://127.0.0.1/news/page/a", shadowOf(app).getNextStartedActivity().getStringExtra("extra_sns_message"));
        // Opening "a" starts NewsBrowserActivity, and that page's share button must send the same
        // text as the row's button.
        list.performItemClick(list.getChildAt(1), 1, 1);
        NewsBrowserActivity page = Screens.open(NewsBrowserActivity.class, shadowOf(screen.get()).getNextStartedActivity()).get();
        page.findViewById(R.id.iv_share).performClick();
        assertEquals("News a http://127.0.0.1/news/page/a", shadowOf(app).getNextStartedActivity().getStringExtra("extra_sns_message"));
    }

    @Test
    public void openingAFavoriteAtTheCapKeepsAllFifty() throws Exception {
        // Fifty favorites are added straight through the DAO, 2 ms apart so each gets its own
        // fav_time.
        for (int i = 1; i <= 50; i++) {
            favorites.addFavorite(news("n" + i));
            Thread.sleep(2);
        }
        ActivityController<NewsFavoriteActivity> screen = Screens.open(NewsFavoriteActivity.class, null);
        ListView list = list(screen, 50);
        // Child 0 is the newest, n50.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), open.getComponent().getClassName());
        Screens.open(NewsBrowserActivity.class, open);
        // Running the shared work thread's looper finishes any work the page queued there before
        // the count is read.
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        assertEquals(50, favorites.count());
        // n1, the oldest, is still kept: opening a favorite at the cap of 50 removes nothing.
        assertEquals("n1", favorites.oldestFavorite().uniqueId);
    }
}
