/*
 * Runs two offer paths against the local server. First, a feed load where the offer SDK is handed
 * one app offer: the news and the ad placement must arrive in one delivery with the offer merged
 * in last. Second, RedirectActivity opens an offer's click link in a WebView and follows its
 * redirects. When the store page starts, it opens the same app through a market: intent and
 * finishes.
 */
package com.welroro.locker.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvavik.libzurich.ZurichAppItem;
import com.lanvavik.libzurich.ZurichManager;
import com.welroro.locker.TestSupport;
import com.welroro.locker.ResultListener;
import com.welroro.locker.parser.ExtendedAdInfo;
import com.welroro.locker.parser.FeedItem;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.offer.ui.RedirectActivity;
import com.zendara.tools.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A feed load asks the offer SDK (whose stand-in has none unless a test hands it one) and
 * merges its offers into the feed; a redirect chain followed to its store link.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFeedLoadAsksForOffersAndAppendsThem() throws Exception {
        ImTestSupport.pointAtServer(context);
        // The SDK answers from its cache while it holds a result: an earlier test's, or this one's.
        TestSupport.clearStatic(ZurichManager.class, "instance");
        // The click link here is the same one the redirect test starts from, so the two tests
        // follow one offer from feed to store.
        ZurichAppItem offer = new ZurichAppItem();
        offer.title = "Example Game";
        offer.iconUrl = "http://offers.example.com/icon.png";
        offer.clickUrl = "http://offers.example.com/click?o=7";
        final List<List<FeedItem>> pages = new ArrayList<>();
        final List<List<FeedItem>> news = new ArrayList<>();
        // Set before the load so the SDK's query returns exactly this offer. The finally block
        // resets it and drops the SDK instance again, so a failed or timed-out wait cannot leave
        // this offer cached for a later test.
        ZurichManager.testFill = Collections.singletonList(offer);
        try {
            new RemoteContentLoader(context).load(0, false, new ResultListener() {
                @Override
                public void onNewsPage(List<FeedItem> items, int page) {
                    pages.add(items);
                }

                @Override
                public void onNews(List<FeedItem> items) {
                    news.add(items);
                }
            });
            // Waits on onNews rather than onNewsPage. The checks below then confirm that the page
            // callback also ran, exactly once and with the very same list.
            TestSupport.runUntil(() -> !news.isEmpty());
        } finally {
            ZurichManager.testFill = null;
            TestSupport.clearStatic(ZurichManager.class, "instance");
        }

        // The feed (news, then the ad placement) comes once, with the offer appended as type 12.
        List<FeedItem> feed = news.get(0);
        // One page and the same list object show that the offer was merged into the single
        // delivered list, not sent as a second page.
        assertEquals(1, pages.size());
        assertSame(feed, pages.get(0));
        // The entry before the last is the type-8 ad placement, so the type-12 offer goes after it
        // at the end of the feed.
        assertEquals(8, feed.get(feed.size() - 2).type);
        assertEquals(12, feed.get(feed.size() - 1).type);
        // assertSame proves the feed entry wraps the caller's own offer object through its two
        // offer fields, not a copy.
        assertSame(offer, ((ExtendedAdInfo) feed.get(feed.size() - 1)).offer.offer);
    }

    @Test
    public void redirectChainIsFollowedToTheStoreLink() {
        // The package name in pkg_n is the id that the store link below carries, and the market
        // intent must keep it.
        Intent intent = new Intent(context, RedirectActivity.class)
                .putExtra("weburl", "http://offers.example.com/click?o=7")
                .putExtra("pkg_n", "com.example.game")
                .putExtra("app_n", "Example Game");
        // setup() drives the activity through create, start and resume, so the WebView exists and
        // has loaded the click link before the checks.
        ActivityController<RedirectActivity> controller =
                Robolectric.buildActivity(RedirectActivity.class, intent).setup();
        RedirectActivity activity = controller.get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals("http://offers.example.com/click?o=7", shadowOf(web).getLastLoadedUrl());

        String store = "https://play.google.com/store/apps/details?id=com.example.game";
        // The client calls mimic a two-hop chain: start the click page, redirect to a tracker,
        // start it, then redirect to the store link. The client loads each target itself, so the
        // last loaded URL becomes the store link.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://offers.example.com/click?o=7", null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://track.example.com/r");
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://track.example.com/r", null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store);
        assertEquals(store, shadowOf(web).getLastLoadedUrl());
        // Only once the store page actually starts does the activity hand off to the market
        // intent.
        shadowOf(web).getWebViewClient().onPageStarted(web, store, null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The web store link is rewritten to the market scheme, keeping its details?id= query.
        assertEquals("market://details?id=com.example.game", started.getDataString());
        assertTrue(activity.isFinishing());
    }
}
