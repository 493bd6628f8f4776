package com.welroro.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.lanvavik.launcher.download.ResourceDownloader;
import com.welroro.locker.parser.AdInfo;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;
import com.zendara.sdk.im.ImTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news feed through its entry, NewsLoader, as the lock screen and the services use it. */
@RunWith(RobolectricTestRunner.class)
public class NewsLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** Each delivery as "page:id id ... ad:placement ...". */
    private final List<String> loaded = new ArrayList<>();
    private final List<String> ready = new ArrayList<>();
    private final List<Integer> sizes = new ArrayList<>();

    @Test
    public void serverPageIsStoredPicturesReportedReadyThenPagedFromTheCache() throws Exception {
        TestSupport.freshDatabase();
        ImTestSupport.pointAtServer(context);
        NewsLoader loader = new NewsLoader(context);
        loader.setListener(new NewsLoader.Listener() {
            @Override
            public void onNewsCleared() {
                loaded.add("cleared");
            }

            @Override
            public void onNewsLoaded(List<NewsInfo> items, List<AdInfo> ads, boolean refreshed, int page) {
                StringBuilder text = new StringBuilder(page + ":");
                for (NewsInfo item : items) {
                    text.append(' ').append(item.uniqueId);
                }
                for (AdInfo ad : ads) {
                    text.append(" ad:").append(ad.adId);
                }
                loaded.add(text.toString());
            }

            @Override
            public void onFeedLoaded(FeedItem item, ImageLoader.ImageContainer extra) {
                ready.add(item.uniqueId);
            }
        });

        // Nothing cached yet: the server page comes with every item held back until its picture
        // is in the disk cache, and each is then reported ready; its ad placement goes on at once.
        loader.refresh(0, false);
        TestSupport.runUntil(() -> ready.size() == 6);
        assertEquals(Arrays.asList("1: ad:local_native_1"), loaded);
        assertEquals(Arrays.asList("en10", "en09", "en08", "en07", "en06", "en05"), ready);
        assertTrue(ResourceDownloader.getDiskCache().getCacheFile("en05").length() > 0);

        // The lock screen marks one read, drops one and asks for the rows after the first and
        // the stored placement (it sorts first, by its weight).
        loader.markRead("en10");
        loader.deleteNews("en08");
        loaded.clear();
        loader.loadPageInternal(2, true, size -> sizes.add(size));
        TestSupport.runUntil(() -> !loaded.isEmpty());
        assertEquals(Arrays.asList("0: en09 en07 en06 en05"), loaded);
        assertEquals(Arrays.asList(4), sizes);

        // That load ended with the cached rows: the next refresh runs (it was dropped).
        loaded.clear();
        loader.refresh(0, false);
        TestSupport.runUntil(() -> !loaded.isEmpty());
        assertEquals("0: en10 en09 en07 en06 en05 ad:local_native_1", loaded.get(0));
    }
}
