/*
 * Tests the failure paths of the news feed and category loads. The first test points both hosts at
 * port 1 on localhost, with nothing listening there, and checks each callback hears once. The news
 * listener gets null and no page, and the category callback gets code 1 through onPageCount while
 * onUpdated still delivers once. The second test serves an error-code answer from its own
 * HttpServer and checks that the failed load does not stop the next refresh from asking again.
 */
package com.welroro.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.OptionItem;
import com.welroro.locker.request.RemoteContentLoader;
import com.sun.net.httpserver.HttpServer;
import com.zendara.sdk.im.ImTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;

/** The error paths of the news feed and the categories: with the hosts unreachable the callers hear of it once. */
@RunWith(RobolectricTestRunner.class)
public class HostDownTest {

    @Test
    public void unreachableHostsReachTheCallbacks() throws Exception {
        TestSupport.freshDatabase();
        Context context = RuntimeEnvironment.getApplication();
        // Both requests go to port 1, so each fails while connecting.
        ImTestSupport.writeHosts(context, "news.host1=http://127.0.0.1:1/news/list\ncategory.host1=http://127.0.0.1:1/category/list\n");

        final List<List<FeedItem>> news = new ArrayList<>();
        final List<Integer> pages = new ArrayList<>();
        new RemoteContentLoader(context).load(0, false, new ResultListener() {
            @Override
            public void onNewsPage(List<FeedItem> items, int page) {
                // No page may arrive on failure, so this list must stay empty.
                pages.add(page);
            }

            @Override
            public void onNews(List<FeedItem> items) {
                news.add(items);
            }
        });
        final List<Integer> failures = new ArrayList<>();
        final List<ArrayMap<String, List<OptionItem>>> stored = new ArrayList<>();
        new NewsCoordinator().setCallback(new NewsCallback() {
            @Override
            public void onPageCount(int code) {
                failures.add(code);
            }

            @Override
            public void onLoaded(ArrayMap<String, List<OptionItem>> options) {
                // onLoaded adds -1, so an unexpected success shows up as a wrong first failure
                // code.
                failures.add(-1);
            }

            @Override
            public void onUpdated(ArrayMap<String, List<OptionItem>> options) {
                stored.add(options);
            }
        });
        // Waits for both outcomes, because news and categories load independently.
        TestSupport.runUntil(() -> !news.isEmpty() && !failures.isEmpty());

        // On failure, the news listener receives null rather than an empty list.
        assertNull(news.get(0));
        assertTrue(pages.isEmpty());
        assertEquals(1, (int) failures.get(0));
        // onUpdated is still called exactly once despite the failed fetch.
        assertEquals(1, stored.size());
    }

    @Test
    public void errorCodeFromTheNewsHostEndsTheLoad() throws Exception {
        TestSupport.freshDatabase();
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            // Counts requests, so the test can tell when a second request has reached the host.
            asked.incrementAndGet();
            LocalServer.sendJson(ex, "{\"code\":1}");
        });
        host.start();
        try {
            ImTestSupport.writeHosts(context, "news.host1=http://127.0.0.1:" + host.getAddress().getPort() + "/news/list\n");
            // A refresh after a change of categories asks the server. Its error answer ends that
            // load, so the lock screen's next refresh asks again instead of being dropped.
            final NewsLoader loader = new NewsLoader(context);
            loader.finishUpdate();
            // Each poll calls refresh again. The loop ends once the host has been asked twice,
            // which shows the error ended the first load instead of leaving it running.
            TestSupport.runUntil(() -> {
                loader.refresh(0, false);
                return asked.get() >= 2;
            });
        } finally {
            // Stopped in finally so the server is released even when the wait times out.
            host.stop(0);
        }
    }
}
