package com.welroro.locker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.lanvavik.launcher.download.ResourceDownloader;
import com.welroro.locker.data.db.NewsDao;
import com.welroro.locker.parser.AdInfo;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;
import com.welroro.locker.request.RemoteContentLoader;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.core.SharedWorkThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The news feed in its parts: the encrypted POST to the news host, the items stored through the news cache
 * queue and DataProvider, paged, marked read and removed, and their pictures downloaded into the
 * disk cache under the key the lock screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<List<FeedItem>> pages = new ArrayList<>();
    private final ResultListener listener = new ResultListener() {
        @Override
        public void onNewsPage(List<FeedItem> items, int page) {
            pages.add(items);
        }

        @Override
        public void onNews(List<FeedItem> items) {
        }
    };

    private List<FeedItem> fetch(long lastRequest, boolean manual) throws Exception {
        pages.clear();
        new RemoteContentLoader(context).load(lastRequest, manual, listener);
        TestSupport.runUntil(() -> !pages.isEmpty());
        return pages.get(0);
    }

    /** The items' ids; an ad placement by its ad id. */
    private static List<String> ids(List<FeedItem> items) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : items) {
            ids.add(item instanceof AdInfo ? ((AdInfo) item).adId : item.uniqueId);
        }
        return ids;
    }

    @Test
    public void feedIsFetchedStoredPagedAndItsPicturesCached() throws Exception {
        TestSupport.freshDatabase();
        ImTestSupport.pointAtServer(context);

        // First automatic load: the newest page of the device language and the ad placement; a
        // manual load with the oldest time handed out gets the page before it.
        List<FeedItem> items = fetch(0, false);
        assertEquals(Arrays.asList("en10", "en09", "en08", "en07", "en06", "en05", "local_native_1"), ids(items));
        List<FeedItem> older = fetch(com.welroro.locker.settings.NewsSettings.getServerHostTime(), true);
        assertEquals(Arrays.asList("en04", "en03", "en02", "en01", "local_native_1"), ids(older));

        com.welroro.locker.news.NewsLoader cache =
                new com.welroro.locker.news.NewsLoader(context, SharedWorkThread.getThread().getLooper());
        cache.saveNewsList(items);
        cache.markRead("en09");   // marks it read
        NewsDao dao = new NewsDao(context);
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        assertEquals(5, dao.countUnread());
        // The placement is stored among the news and comes back first (by its weight).
        assertEquals(Arrays.asList("en08", "en07", "en06", "en05"), ids(dao.loadPage(-1, 3)));
        assertEquals(Arrays.asList("en09"), ids(dao.loadPage(1, 0)));

        cache.deleteNews("en10");      // removes it
        pages.clear();
        cache.requestPage(-1, 0, listener);
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        assertEquals(Arrays.asList("local_native_1", "en09", "en08", "en07", "en06", "en05"), ids(pages.get(0)));

        NewsInfo first = pages.get(0).get(1).asNewsInfo();
        final List<ResourceDownloader.DownloadTask> done = new ArrayList<>();
        LinkedList<ResourceDownloader.DownloadTask> tasks = new LinkedList<>();
        tasks.add(new ResourceDownloader.DownloadTask(first.imageUrl, first.uniqueId, first));
        // Two pictures the news host no longer has (404), then one it has, in the same batch.
        NewsInfo gone = older.get(0).asNewsInfo(), gone2 = older.get(1).asNewsInfo(), next = older.get(2).asNewsInfo();
        ResourceDownloader.getDiskCache().getCacheFile(gone.uniqueId).delete();   // another test's copy
        tasks.add(new ResourceDownloader.DownloadTask(gone.imageUrl.replace("/image/", "/gone/"), gone.uniqueId, gone));
        tasks.add(new ResourceDownloader.DownloadTask(gone2.imageUrl.replace("/image/", "/gone/"), gone2.uniqueId, gone2));
        tasks.add(new ResourceDownloader.DownloadTask(next.imageUrl, next.uniqueId, next));
        ResourceDownloader.downloadAll(tasks, new ResourceDownloader.DownloadListener2() {
            @Override
            public void onTaskComplete(ResourceDownloader.DownloadTask task) {
                done.add(task);
            }

            @Override
            public void onComplete() {
            }
        }, 3000, 3000);
        assertTrue(done.get(0).isFlagSet());
        File file = ResourceDownloader.getDiskCache().getCacheFile(first.uniqueId);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        // A missing picture leaves no cache file (which would read as ready) and does not hold up the next.
        assertFalse(done.get(1).isFlagSet());
        assertFalse(ResourceDownloader.getDiskCache().getCacheFile(gone.uniqueId).exists());
        assertEquals(4, done.size());
        assertTrue(done.get(3).isFlagSet());
    }
}
