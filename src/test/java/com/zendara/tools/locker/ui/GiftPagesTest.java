package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvaza.credit.sdk.CreditUtil;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.request.UrlBuilder;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The gift pages, against the local gift host, with a WebView that posts as a browser does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class GiftPagesTest {
    /**
     * Set in setUp so each test uses its own run's application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
        // Logged in first, so the gift list carries the account.
        Screens.login(app);
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    @Test
    public void giftListTakesTheSignedPostAndItsPromptsReachTheApp() throws Exception {
        LockerCoinsActivity coins = Screens.coins(app);
        // Waits until the server's task list has given type 10 the id "105" before any record of
        // that type is saved.
        ImTestSupport.until(app, () -> "105".equals(CreditTask.findByType(app, 10).taskId));
        // A share record saved now waits, unsent, until the first page closes.
        new TaskRecord.ShareRecord().save(app);

        // First visit: the page takes the encrypted body and the account cookie; 0 coins.
        coins.findViewById(R.id.btn_recharge).performClick();
        // The recharge button opens the gift page for a result, and that same intent opens
        // BrowserViewActy.
        Intent open = shadowOf(coins).getNextStartedActivityForResult().intent;
        ActivityController<BrowserViewActy> page = Screens.open(BrowserViewActy.class, open);
        WebView web = page.get().findViewById(R.id.search_browser_view);
        PostingWebViewShadow browser = Shadow.extract(web);
        // The first post goes to the list url that UrlBuilder builds for this app.
        assertEquals(UrlBuilder.buildGiftListUrl(app), browser.postedUrl);
        // The body is a form field named p.
        assertTrue(new String(browser.postedData).startsWith("p="));
        assertEquals(200, browser.status);
        assertTrue(browser.page.contains("You have 0 coins"));
        // The title bar's right button has no action on this page: tapping it leaves the page open.
        page.get().findViewById(R.id.right_btn_layout).performClick();
        assertFalse(page.get().isFinishing());
        // Too few coins: the page's toast prompt closes the screen with result 5, which opens tasks.
        web.postUrl(browser.exchangeUrl("g1"), browser.postedData);
        // prompt(0) is the first prompt url the page gave; it is handled as a toast.
        assertEquals("toast", PostingWebViewShadow.prompt(web, browser.prompt(0)));
        assertEquals(page.get().getString(R.string.toast_insufficient_coins), ShadowToast.getTextOfLatestToast());
        assertTrue(page.get().isFinishing());
        // Result 5 is how the page reports too few coins to the screen that opened it.
        assertEquals(5, shadowOf(page.get()).getResultCode());
        // Taking the page to destroy sends the waiting record, after which the credit rises to 34.
        page.pause().stop().destroy();
        // Closing sends the waiting record: 34 coins.
        ImTestSupport.until(app, () -> CreditUtil.getCredit(app) == 34);
        // Handing result 5 back moves the coins screen to page 1, its tasks page.
        shadowOf(coins).receiveResult(open, 5, null);
        assertEquals(1, ((ViewPager) coins.findViewById(R.id.app_plus__main_view_pager)).getCurrentItem());

        // Second visit: 34 coins buy the 30-coin gift; its code is copied, then the page closes.
        coins.findViewById(R.id.btn_recharge).performClick();
        page = Screens.open(BrowserViewActy.class, shadowOf(coins).getNextStartedActivityForResult().intent);
        web = page.get().findViewById(R.id.search_browser_view);
        browser = Shadow.extract(web);
        // The new page shows the raised credit.
        assertTrue(browser.page.contains("You have 34 coins"));
        web.postUrl(browser.exchangeUrl("g1"), browser.postedData);
        assertEquals("copy", PostingWebViewShadow.prompt(web, browser.prompt(0)));
        String code = browser.prompt(0).substring("app://copy/".length());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The second prompt is an action that closes the page.
        assertEquals("action", PostingWebViewShadow.prompt(web, browser.prompt(1)));
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // 34 coins less the 30-coin gift leaves 4.
        ImTestSupport.until(app, () -> CreditUtil.getCredit(app) == 4);
    }

    @Test
    public void rechargeFragmentShowsTheSamePageAndOpensExchangesInTheBrowser() throws Exception {
        // A bare FragmentActivity hosts the fragment, with no coins screen around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RechargeFragment fragment = new RechargeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The WebView is taken as the first child of the fragment's root view.
        WebView web = (WebView) ((ViewGroup) fragment.getView()).getChildAt(0);
        PostingWebViewShadow browser = Shadow.extract(web);
        assertEquals(200, browser.status);
        assertTrue(browser.page.contains("Headphones"));

        assertEquals("toast", PostingWebViewShadow.prompt(web, "app://toast/2"));
        assertEquals(host.getString(R.string.toast_out_of_stock), ShadowToast.getTextOfLatestToast());
        String exchange = browser.exchangeUrl("g2");
        // Returning true means the fragment does not load the exchange itself; it starts
        // BrowserViewActy for a result.
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(web, exchange));
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BrowserViewActy.class.getName(), open.getComponent().getClassName());
        // The exchange url rides in an extra whose key is the package name plus ".extra.URL".
        assertEquals(exchange, open.getStringExtra(app.getPackageName() + ".extra.URL"));
    }
}
