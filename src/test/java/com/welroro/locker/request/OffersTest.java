package com.welroro.locker.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvavik.libzurich.ZurichManager;
import com.welroro.locker.TestSupport;
import com.welroro.locker.ResultListener;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.ItemParser;
import com.zendara.offer.ui.RedirectActivity;
import com.zendara.tools.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * J27: offers asked of the offer SDK (whose stand-in has none) and merged into a queued news
 * request; a redirect chain followed to its store link.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offersAreAskedForAndMergedIntoQueuedRequests() throws Exception {
        final List<List<FeedItem>> pages = new ArrayList<>();
        final List<List<FeedItem>> news = new ArrayList<>();
        RemoteContentLoader loader = new RemoteContentLoader(context);
        RemoteContentLoader.PendingRequest request = new RemoteContentLoader.PendingRequest();
        request.items = new ArrayList<>();
        request.items.add(ItemParser.createItem(3, 1, "{\"type\":3,\"unqid\":\"n1\",\"title\":\"N\",\"url\":\"u\"}"));
        request.callback = new ResultListener() {
            @Override
            public void onNewsPage(List<FeedItem> items, int page) {
                pages.add(items);
            }

            @Override
            public void onNews(List<FeedItem> items) {
                news.add(items);
            }
        };
        loader.handler.obtainMessage(100, request).sendToTarget();
        TestSupport.runUntil(() -> !news.isEmpty());

        // The SDK was asked for scene 9 and refreshed its (empty) result; nothing was appended.
        assertTrue(ZurichManager.getInstance(context).getCachedResult(9, 1, 0).fetchTime > 0);
        assertEquals(1, pages.size());
        assertEquals(1, pages.get(0).size());
        assertEquals("n1", news.get(0).get(0).uniqueId);
    }

    @Test
    public void redirectChainIsFollowedToTheStoreLink() {
        Intent intent = new Intent(context, RedirectActivity.class)
                .putExtra("weburl", "http://offers.example.com/click?o=7")
                .putExtra("pkg_n", "com.example.game")
                .putExtra("app_n", "Example Game");
        ActivityController<RedirectActivity> controller =
                Robolectric.buildActivity(RedirectActivity.class, intent).setup();
        RedirectActivity activity = controller.get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals("http://offers.example.com/click?o=7", shadowOf(web).getLastLoadedUrl());

        String store = "https://play.google.com/store/apps/details?id=com.example.game";
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://offers.example.com/click?o=7", null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://track.example.com/r");
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://track.example.com/r", null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store);
        assertEquals(store, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, store, null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", started.getDataString());
        assertTrue(activity.isFinishing());
    }
}
