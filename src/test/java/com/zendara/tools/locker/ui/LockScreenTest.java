package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.lanvavik.launcher.lucky.LuckyActivity;
import com.welroro.locker.TestSupport;
import com.welroro.locker.data.db.FavoriteDao;
import com.lanvavik.launcher.download.ResourceDownloader;
import com.welroro.locker.parser.AdInfo;
import com.welroro.locker.parser.ItemParser;
import com.welroro.locker.parser.NewsInfo;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.UpdateScheduler;
import com.renvaza.credit.sdk.dao.persist.CreditProvider;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.share.SharedPrefProvider;
import com.zendara.tools.locker.core.LockerService;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.snsshare.SnsShareDialogActivity;
import com.zendara.tools.locker.ui.glowpadview.GlowPadView;
import com.zendara.tools.locker.ui.glowpadview.TargetDrawable;
import com.zendara.tools.util.DeepLinkHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen as LockerService opens it, its news from the local news server: pages and
 * cards, the glow-pad targets, settings and tips, the blurred wallpaper and the clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenTest.ReadableWallpaper.class)
public class LockScreenTest {

    /** Robolectric's wallpaper manager keeps a set bitmap but does not hand it back as a drawable. */
    @Implements(WallpaperManager.class)
    public static class ReadableWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NewsLockerActy> controller;
    private NewsLockerActy screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        // Work an earlier test left running may have looked up the prefs provider (which holds
        // the news server time) for its own application; this test's application gets its own.
        Robolectric.setupContentProvider(SharedPrefProvider.class, "com.zendara.tools.locker.utils.sharepref");
        ImTestSupport.pointAtServer(app);
    }

    @After
    public void tearDown() {
        NativeAd.testFill = null;
        AdInfo.sLoadCount = 0;
    }

    @Test
    public void newsPagesLoadMoreJackpotCardAndAdPage() throws Exception {
        open();
        waitForPages(6);
        Fragment page = current();
        assertTrue(page instanceof ImageNewsFragment);
        TextView title = page.getView().findViewById(R.id.tv_news_title);
        assertTrue(title.getText().length() > 0);
        final ImageView image = page.getView().findViewById(R.id.iv_img);
        TestSupport.runUntil(() -> image.getDrawable() != null); // the picture from the disk cache

        // The screen going off again while it shows moves it on by one page.
        NewsLockerActy.startRefresh(app);
        controller.newIntent(nextActivity());
        idle();
        assertEquals(1, pager().getCurrentItem());

        // Settling near the end asks for the next page: the older news of the server.
        for (int i = 2; i <= 5; i++) {
            pager().setCurrentItem(i, true);
            settle();
        }
        waitForPages(9);

        dragTo(0); // unlock
        assertTrue(screen.isFinishing());
        assertTrue(serviceActions().contains(LockerService.ACTION_UNLOCK));

        // Next time the screen goes off every stored item is there, a jackpot card after the tenth.
        open();
        waitForPages(11);
        pager().setCurrentItem(10, false);
        idle();
        assertTrue(current() instanceof ImageNewsFragment);
        assertEquals(View.GONE, current().getView().findViewById(R.id.tv_news_title).getVisibility());
        assertEquals(R.drawable.glowpad_btn_lucky, pad().getTargetResourceAt(4));
        assertFalse(pad().getTarget(1).isEnabled());
        dragTo(4);
        assertEquals(LuckyActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Ad pages: the feed's placement (stored with the news) and its count of native ads; with
        // the ad network filling, one native ad four pages on from where it is asked.
        NativeAd.testFill = new NativeAd.Fill();
        NativeAd.testFill.title = "Ad title";
        NativeAd.testFill.callToAction = "Install";
        open();
        waitForPages(11);
        assertEquals(2, AdInfo.sLoadCount);
        pager().setCurrentItem(1, false);
        idle();
        assertEquals(12, pager().getAdapter().getCount());
        pager().setCurrentItem(5, false);
        idle();
        assertTrue(current() instanceof NativeAdFragment);
        assertEquals("Install", ((NativeAdFragment) current()).getActionButton().getText().toString());
        assertFalse(pad().getTarget(1).isEnabled());
    }

    @Test
    public void glowPadTargetsAndTouchesOnTheScreen() throws Exception {
        // No news yet: the news target is the camera, a login check.
        pointNewsAtNothing();
        open();
        assertEquals(R.drawable.glowpad_btn_camera, pad().getTargetResourceAt(4));
        dragTo(4);
        assertEquals(LockerLoginActivity.class.getName(), nextActivity().getComponent().getClassName());

        ImTestSupport.pointAtServer(app);
        open();
        waitForPages(6);
        assertEquals(R.drawable.glowpad_btn_news, pad().getTargetResourceAt(4));
        TextView time = screen.findViewById(R.id.v_clockview_textclock);
        assertTrue(time.getText().length() > 0);

        // A swipe over the clock passes the glow pad and the clock and pages the news.
        int[] at = new int[2];
        time.getLocationInWindow(at);
        gesture(at[0] + 200, at[1] + 5, at[0], at[1] + 5);
        settle();
        assertEquals(1, pager().getCurrentItem());
        NewsInfo news = ((ImageNewsFragment) current()).getArguments().getParcelable("extra_data");

        FavoriteDao favorites = new FavoriteDao(app);
        dragTo(1);
        TestSupport.runUntil(() -> favorites.count() == 1);
        assertEquals(news.uniqueId, favorites.listFavorites().get(0).uniqueId);
        dragTo(1);
        TestSupport.runUntil(() -> favorites.count() == 0);
        assertEquals(1, pager().getCurrentItem()); // the drags did not page

        // Opening news uploads its link as a task record (the install has its client id and tasks).
        CidManager.fetchCid(app, null);
        TestSupport.runUntil(() -> CidManager.getCid(app) != null);
        UpdateScheduler.updateTaskList(app);
        TestSupport.runUntil(() -> !CreditTask.isNotLoaded(app));
        serviceActions();
        dragTo(4);
        TestSupport.runUntil(() -> uploaded(news.url));
        Intent browser = nextActivity();
        assertEquals(NewsBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(news.url, ((NewsInfo) browser.getParcelableExtra("newsinfo")).url);
        assertTrue(serviceActions().contains(LockerService.ACTION_LUCKY));

        dragTo(2);
        Intent share = nextActivity();
        assertEquals(SnsShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("extra_sns_message").contains(news.title));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsTipsAndBlurredWallpaper() throws Exception {
        Bitmap wallpaper = Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888);
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        open();
        TestSupport.runUntil(() -> screen.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        Bitmap blurred = ((BitmapDrawable) screen.getWindow().getDecorView().getBackground()).getBitmap();
        assertEquals((int) (screen.getResources().getDisplayMetrics().widthPixels * 0.06f), blurred.getWidth());
        assertEquals((int) (700 * 0.06f), blurred.getHeight());

        waitForPages(1);
        TextView tip = screen.findViewById(R.id.tv_hide_image_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(screen.getString(R.string.locker_hide_image_tip), tip.getText().toString());
        tip.performClick();
        assertEquals(LockerCoinsActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // With images turned off the news come as text pages, and the language tip shows.
        SharedPrefStore.putBoolean(app, "key_locker_news_network_show_images", false);
        open();
        waitForPages(6);
        assertTrue(current() instanceof TextNewsFragment);
        tip = screen.findViewById(R.id.tv_hide_image_tip);
        assertEquals(screen.getString(R.string.locker_language_categories_tip), tip.getText().toString());
        tip.performClick();
        assertEquals(LockerCategoryActivity.class.getName(), nextActivity().getComponent().getClassName());

        serviceActions();
        screen.findViewById(R.id.settings).performClick();
        assertEquals(StartActy.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(serviceActions().contains(LockerService.ACTION_UNLOCK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void birthdayLinkOpensTheLockScreenOnTheBirthdayCard() throws Exception {
        // The birthday link reaches the manifest's handler, which opens the lock screen and closes.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("locker://user_birthday?user_id=1001"));
        assertEquals(DeepLinkHandler.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        DeepLinkHandler handler = Robolectric.buildActivity(DeepLinkHandler.class, link).setup().get();
        assertTrue(handler.isFinishing());
        screen = Robolectric.buildActivity(NewsLockerActy.class, nextActivity()).setup().get();
        idle();
        assertEquals(0, pager().getCurrentItem());
        BirthdayFragment card = (BirthdayFragment) current();
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.loading_view).getVisibility());
        waitForPages(6); // the news follow the card

        // The news target on the card asks for the birthday permission.
        dragTo(4);
        assertEquals(View.INVISIBLE, card.getBirthdayLayout().getVisibility());
        assertEquals(screen.getString(R.string.locker_birthday_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesReadyInABurstAllBecomePages() throws Exception {
        // Pictures that finish downloading together are each handed to the screen at once; none
        // of them may be lost while an earlier batch is still being sorted.
        pointNewsAtNothing();
        open();
        for (int i = 0; i < 40; i++) {
            NewsInfo news = (NewsInfo) ItemParser.createItem(3, 1, "{\"type\":3,\"unqid\":\"burst" + i + "\"}");
            File picture = ResourceDownloader.getDiskCache().getCacheFile(news.uniqueId);
            picture.getParentFile().mkdirs();
            picture.createNewFile();
            screen.onFeedLoaded(news, null);
        }
        waitForPages(40 + 4); // a jackpot card after every tenth
        idle();
        assertEquals(44, pager().getAdapter().getCount());
    }

    /** The link's task record has been uploaded and marked done. */
    private boolean uploaded(String url) {
        try (Cursor c = app.getContentResolver().query(CreditProvider.RECORD_URI, null,
                "_stat=1 and task_type=4 and extra=?", new String[]{new TaskRecord.UrlRecord(url).getExtra()}, null)) {
            return c.getCount() == 1;
        }
    }

    private void pointNewsAtNothing() throws Exception {
        ImTestSupport.writeHosts(app, "news.host1=http://127.0.0.1:1/news/list\n");
    }

    private void open() throws Exception {
        NewsLockerActy.startRefresh(app);
        controller = Robolectric.buildActivity(NewsLockerActy.class, nextActivity()).setup();
        screen = controller.get();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private List<String> serviceActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private ViewPager pager() {
        return screen.findViewById(R.id.viewpager);
    }

    private GlowPadView pad() {
        return screen.findViewById(R.id.glowpad_view);
    }

    private void waitForPages(int count) throws Exception {
        TestSupport.runUntil(() -> pager().getAdapter() != null && pager().getAdapter().getCount() >= count);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a smooth scroll of the pager run to its end, as frames would. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager().computeScroll();
        pager().computeScroll();
        idle();
    }

    /** The page the pager shows. */
    private Fragment current() {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getLeft() == pager().getCurrentItem() * pager().getWidth()) {
                return f;
            }
        }
        return null;
    }

    /** Drags the glow pad's handle onto a target, through the screen's window. */
    private void dragTo(int target) {
        TargetDrawable t = pad().getTarget(target);
        int[] at = new int[2];
        pad().getLocationInWindow(at);
        float x = at[0] + t.getPivotX();
        float y = at[1] + t.getPivotY();
        gesture(x, y, x + t.getPositionX(), y + t.getPositionY());
    }

    private void gesture(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }
}
