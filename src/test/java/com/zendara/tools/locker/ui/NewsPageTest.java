/*
 * Exercises the news browser screen under Robolectric against the server that ImTestSupport points
 * the app at. setUp resets the database, loads the first feed page through RemoteContentLoader and
 * keeps its first two items. Each test opens the first item through NewsUtils.openNewsPage and
 * then drives the page's WebViewClient with the load helper, because Robolectric's WebView fetches
 * nothing itself. The first test covers the share message and the favorite toggle. The second cuts
 * the network and follows the error view, in the activity and in a WebPageHolder, until a retry
 * loads the page.
 */
package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welroro.locker.ResultListener;
import com.welroro.locker.TestSupport;
import com.welroro.locker.data.db.FavoriteDao;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;
import com.welroro.locker.request.RemoteContentLoader;
import com.welroro.locker.util.NewsUtils;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.core.SharedWorkThread;
import com.zendara.tools.locker.snsshare.SnsShareDialogActivity;
import com.zendara.tools.locker.ui.viewpage.WebPageHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.interlaken.common.net.NetworkUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A news item's page from the news host, opened, shared, favorited, and offline. */
@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads back what the favorite button stores, so the tests can check it without going through
     * the UI.
     */
    private final FavoriteDao favorites = new FavoriteDao(app);
    /**
     * news is the first feed item, the one every test opens; next is the second and is loaded only
     * as a page reached from the article.
     */
    private NewsInfo news;
    private NewsInfo next;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        ImTestSupport.pointAtServer(app);
        final List<FeedItem> items = new ArrayList<>();
        // The listener fills items from onNewsPage; onNews is left empty because only the page
        // callback is used here.
        new RemoteContentLoader(app).load(0, false, new ResultListener() {
            @Override
            public void onNewsPage(List<FeedItem> list, int page) {
                items.addAll(list);
            }

            @Override
            public void onNews(List<FeedItem> list) {
            }
        });
        // The load completes asynchronously, so this waits for the list to fill; the get(1) below
        // then needs at least two items, or it throws IndexOutOfBoundsException.
        TestSupport.runUntil(() -> !items.isEmpty());
        news = items.get(0).asNewsInfo();
        next = items.get(1).asNewsInfo();
    }

    @After
    public void tearDown() {
        // Closes every screen Screens opened, so no activity from one test is still running in the
        // next.
        Screens.closeAll();
    }

    /** The lock screen opens the page of a news item. */
    private NewsBrowserActivity open() {
        // The intent that openNewsPage starts is read back from this bare activity's shadow and
        // handed to Screens.open, which builds the browser activity from it.
        Activity lockScreen = Robolectric.buildActivity(Activity.class).setup().get();
        NewsUtils.openNewsPage(lockScreen, news);
        NewsBrowserActivity page = Screens.open(NewsBrowserActivity.class,
                shadowOf(lockScreen).getNextStartedActivity()).get();
        // Runs what the activity posted to the main looper while starting, so the views are
        // settled before the test inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The web engine's part, which Robolectric's WebView leaves out: the page fetched and reported. */
    private static String load(WebView view, String url) {
        // The client the activity installed gets the callbacks a real engine would send: started,
        // then an error if the fetch fails, then finished.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        String html = null;
        try {
            // The shadowed ConnectivityManager does not affect java.net, so without this check a
            // test that clears the active network would still fetch the page.
            if (!NetworkUtil.isNetworkAvailable(view.getContext())) {
                throw new IOException("no network");
            }
            try (InputStream in = new URL(url).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Every IOException, the offline one included, is reported as ERROR_HOST_LOOKUP, and
            // html stays null so the offline test can assertNull the result.
            client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, e.getMessage(), url);
        }
        // Called after an error as well, so the client sees the full sequence whatever the
        // outcome.
        client.onPageFinished(view, url);
        return html;
    }

    @Test
    public void theNewsPageOpensIsSharedAndFavorited() throws Exception {
        NewsBrowserActivity page = open();
        WebView web = page.findViewById(R.id.search_browser_view);
        // The activity's loadUrl is only recorded by the shadow; the next line completes that load
        // by hand.
        assertEquals(news.url, shadowOf(web).getLastLoadedUrl());
        assertTrue(load(web, news.url).contains("<title>" + news.title + "</title>"));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.network_link_error_view).getVisibility());

        page.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(SnsShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(news.title + " " + news.url.substring(0, news.url.indexOf('?')),
                share.getStringExtra("extra_sns_message"));

        // A page followed from the article does not replace the article's url in the favorite.
        load(web, next.url);
        page.findViewById(R.id.iv_favorite).performClick();
        // The favorite is written on SharedWorkThread's looper, so it must be idled before the DAO
        // can see the row.
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        assertEquals(news.uniqueId, favorites.listFavorites().get(0).uniqueId);
        assertEquals(news.url, favorites.listFavorites().get(0).asNewsInfo().url);
        // A second click on the same button removes the favorite, which leaves the table empty.
        page.findViewById(R.id.iv_favorite).performClick();
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        assertEquals(0, favorites.count());
    }

    @Test
    public void offlineTheErrorViewShowsUntilARetryLoadsThePage() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);

        NewsBrowserActivity page = open();
        WebView web = page.findViewById(R.id.search_browser_view);
        View error = page.findViewById(R.id.network_link_error_view);
        // The same page in the in-app browser's holder (gift pages).
        View holderRoot = LayoutInflater.from(page).inflate(R.layout.i_m_locker_page_webview, null);
        WebPageHolder holder = WebPageHolder.bind(0, holderRoot, WebPageHolder.class, null,
                new WebPageHolder.WebPageCallback[]{new WebPageHolder.WebCallbackAdapter() {}});
        WebView holderWeb = holderRoot.findViewById(R.id.search_browser_view);
        View holderError = holderRoot.findViewById(R.id.network_link_error_view);
        // The holder accepts the load with an empty body while offline; the load helper then
        // reports the failure to its client.
        assertTrue(holder.loadWithData(news.url, new byte[0]));

        assertNull(load(web, news.url));
        assertNull(load(holderWeb, news.url));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, holderError.getVisibility());
        assertEquals(View.INVISIBLE, holderWeb.getVisibility());

        // The network is restored before the retry clicks, so the reloads that follow succeed.
        shadowOf(network).setActiveNetworkInfo(online);
        error.findViewById(R.id.network_error_view).performClick();
        holderError.findViewById(R.id.network_error_view).performClick();
        // A retry in the holder issues loadUrl again for the same url; load then completes both
        // reloads and the visibilities flip back.
        assertEquals(news.url, shadowOf(holderWeb).getLastLoadedUrl());
        assertTrue(load(web, news.url).contains(news.title));
        assertTrue(load(holderWeb, news.url).contains(news.title));
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, holderError.getVisibility());
        assertEquals(View.VISIBLE, holderWeb.getVisibility());
    }
}
