/*
 * Drives the slot game under Robolectric, from LuckyActivity's choice of game through spins,
 * holds, score changes and the ad screen. Each test runs after setUp, which clears singleton state
 * and starts a local server for the app's downloads. A test opens a game with startGame, places
 * the reels with setReels, then calls pull and hold. It checks the result through
 * LuckyScoreManager, the stored prefs, toasts or the next started activity. tearDown clears the
 * static ad fill so one test's ad does not reach the others.
 */
package com.lanvavik.launcher.newlucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.lanvavik.launcher.lucky.LuckyActivity;
import com.lanvavik.launcher.lucky.LuckyScoreManager;
import com.lanvavik.launcher.lucky.prefs.LuckyPrefs;
import com.lanvavik.launcher.lucky.wheel.WheelView;
import com.lanvavik.launcher.newlucky.slot.ReelSide;
import com.lanvavik.launcher.newlucky.slot.SlotAdLoader;
import com.lanvavik.launcher.newlucky.slot.SlotMachine2;
import com.lanvavik.launcher.newlucky.widget.SlotMachineRootView;
import com.zendara.tools.locker.R;

import java.io.File;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The slot machine game, from LuckyActivity to the score, the overlays and the ad screen. */
@RunWith(RobolectricTestRunner.class)
public class LuckyGameTest {
    /**
     * WHEELS, HOLDS and SIDES run in parallel by reel index 0 to 2, left to right; hold and
     * setReels index all three the same way.
     */
    private static final int[] WHEELS = {R.id.slot_wheel1, R.id.slot_wheel2, R.id.slot_wheel3};
    private static final int[] HOLDS = {R.id.slot_hold_light1, R.id.slot_hold_light2, R.id.slot_hold_light3};
    private static final ReelSide[] SIDES = {ReelSide.LEFT, ReelSide.MIDDLE, ReelSide.RIGHT};

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first so that state held statically from an earlier test is gone before the app is
        // used.
        LuckyTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start();
        // Gets the files folder, where the first test later expects LuckyRes.zip and the unzipped
        // LuckyRes/version.txt.
        server.pointApp(app.getFilesDir());
    }

    @After
    public void tearDown() {
        // NativeAd.testFill is static, so a fill left from the ad test could send other tests'
        // losing spins to the ad screen.
        NativeAd.testFill = null;
    }

    @Test
    public void leverSpinsReelsAndWinsScore() throws Exception {
        // Without downloaded resources the simple game opens, and the download starts.
        Activity lucky = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        // LuckyActivity only forwards, so the test reads the activity it started rather than the
        // activity itself.
        assertEquals(SimpleLuckyActivity.class.getName(),
                shadowOf(lucky).getNextStartedActivity().getComponent().getClassName());
        final File version = new File(app.getFilesDir(), "LuckyRes/version.txt");
        final File zip = new File(app.getFilesDir(), "LuckyRes.zip");
        // The download and unzip run off the test thread; they are done once version.txt exists
        // and the zip has been deleted.
        LuckyTestSupport.waitFor("LuckyRes unzipped", () -> version.exists() && !zip.exists());

        // Opened again with resources present, it forwards to NewLuckyActivity, and startGame
        // reuses that intent.
        lucky = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        Intent intent = shadowOf(lucky).getNextStartedActivity();
        assertEquals(NewLuckyActivity.class.getName(), intent.getComponent().getClassName());
        SlotMachineRootView root = startGame(NewLuckyActivity.class, intent);

        // The first pull is free. Held at once, each reel stays on its first icon, slot_icon_3.
        pull(root);
        // The free pull leaves the starting score of 100 unchanged.
        assertEquals(100, score());
        hold(root, 0, 1, 2);
        // 100 + 300 for three slot_icon_3 = 400, which shows the big-win overlay instead of the
        // plain win.
        assertEquals(400, score());
        LuckyTestSupport.idle(1000);
        assertTrue(root.isBigWinShowing());
        // Lets the big-win overlay run out before the next pull.
        LuckyTestSupport.idle(5000);

        // A later pull costs 10; three equal icons other than slot_icon_3 win 80.
        setReels(root, R.drawable.slot_icon_5, R.drawable.slot_icon_5, R.drawable.slot_icon_5);
        pull(root);
        // 400 - 10 for the pull = 390.
        assertEquals(390, score());
        hold(root, 0, 1, 2);
        // 390 + 80 = 470, the same value the prefs hold afterwards.
        assertEquals(470, score());
        LuckyTestSupport.idle(1000);
        assertTrue(root.isWinShowing());
        assertEquals(470, LuckyPrefs.getLong(app, "key_slot_machine_score", 0));
    }

    @Test
    public void scoreRegainsOverTimeAndTooLowScoreIsRefused() throws Exception {
        LuckyPrefs.putLong(app, "key_slot_machine_score", 5);
        // Last drop below the base was 210 s ago: 3 full minutes give +3, so opening shows 5 + 3 =
        // 8.
        LuckyPrefs.putLong(app, "key_last_less_base_score_time", System.currentTimeMillis() - 210000);
        final SlotMachineRootView root = startGame(SimpleLuckyActivity.class, null);
        assertEquals(8, score());

        // A free pull that loses: two reels held on different icons, the third stopped by the
        // ad loader, which has no ad (Audience Network never fills).
        setReels(root, R.drawable.slot_icon_1, R.drawable.slot_icon_2, R.drawable.slot_icon_4);
        pull(root);
        // Reels 0 and 1 are held on different icons, so the spin cannot win, and being free it
        // leaves 8.
        hold(root, 0, 1);
        // Until the reels stop and the ticket shows, the lever ignores pulls; then a pull with
        // the score below 10 is refused with a toast.
        LuckyTestSupport.waitFor("lever back", () -> {
            // Pulls made before the lever is back do nothing, so the first one that is accepted
            // brings the refusal toast and ends the wait.
            pull(root);
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals(app.getString(R.string.lucky_less_score), ShadowToast.getTextOfLatestToast());
        // The refused pull takes nothing from the score.
        assertEquals(8, score());
    }

    @Test
    public void secondsLeftOverCountTowardsTheNextPoint() throws Exception {
        // Score 5, last below 100 at 1 min 55 s ago: opening gives 6, and opening again 5 s
        // later gives 7, since the 55 s left over and the 5 s make a full minute.
        LuckyPrefs.putLong(app, "key_slot_machine_score", 5);
        LuckyPrefs.putLong(app, "key_last_less_base_score_time", System.currentTimeMillis() - 115000);
        startGame(SimpleLuckyActivity.class, null);
        assertEquals(6, score());
        // A real sleep, because the stored time came from System.currentTimeMillis, so the 5 s
        // must pass on that clock.
        Thread.sleep(5000);
        startGame(SimpleLuckyActivity.class, null);
        assertEquals(7, score());
    }

    @Test
    public void losingSpinOpensAdScreenWhenAnAdIsCached() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        NativeAd.Fill fill = new NativeAd.Fill();
        fill.title = "Spin offer";
        fill.body = "An ad handed in by this test";
        fill.callToAction = "Open";
        fill.iconUrl = "http://" + server.httpHost() + "/lucky/turn_up_sound.png";
        fill.coverUrl = "http://" + server.httpHost() + "/lucky/you_win.png";
        // The icon and cover point at the local server, so loading this fill needs no outside
        // network.
        NativeAd.testFill = fill;
        SlotMachineRootView root = startGame(SimpleLuckyActivity.class, null);
        Activity game = (Activity) root.getContext();

        setReels(root, R.drawable.slot_icon_1, R.drawable.slot_icon_2, R.drawable.slot_icon_4);
        pull(root);
        hold(root, 0, 1);
        // Once the fill is cached, 4 s of idling lets the losing spin move on to LuckyAdActivity.
        LuckyTestSupport.waitFor("ad cached", () -> SlotAdLoader.getInstance().hasCachedAd());
        LuckyTestSupport.idle(4000);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LuckyAdActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the started intent, the ad screen shows the cached fill's title and call to
        // action.
        Activity adScreen = Robolectric.buildActivity(LuckyAdActivity.class, intent).setup().get();
        LuckyTestSupport.idle(100);
        assertEquals("Spin offer", ((TextView) adScreen.findViewById(R.id.title)).getText().toString());
        assertEquals("Open", ((TextView) adScreen.findViewById(R.id.btn)).getText().toString());
    }

    private SlotMachineRootView startGame(Class<? extends BaseLuckyActivity> type, Intent intent)
            throws Exception {
        final BaseLuckyActivity game = Robolectric.buildActivity(type, intent).setup().get();
        // The slot view is set after setup() returns, so it is polled instead of read at once.
        LuckyTestSupport.waitFor("game shown", () -> game.slotMachineView != null);
        // The score ticket slides in after 500 ms and the lever starts idling.
        LuckyTestSupport.idle(1500);
        return game.slotMachineView;
    }

    private void pull(SlotMachineRootView root) {
        root.findViewById(R.id.slot_joypad_view).performClick();
    }

    private void hold(SlotMachineRootView root, int... reels) {
        for (int reel : reels) {
            // Asserted first so that clicking a hold light that is not yet active fails the test
            // instead of being silently ignored.
            assertTrue(root.findViewById(HOLDS[reel]).isClickable());
            root.findViewById(HOLDS[reel]).performClick();
        }
    }

    private void setReels(SlotMachineRootView root, int... icons) {
        for (int i = 0; i < 3; i++) {
            // Finds where the wanted icon sits on that reel's strip; showing that item means a
            // hold right after the pull keeps the icon.
            int index = SlotMachine2.getInstance().getReel(SIDES[i]).indexOf(icons[i]);
            ((WheelView) root.findViewById(WHEELS[i])).setCurrentItem(index);
        }
    }

    private long score() {
        // Read from the score manager, the live score that each game screen updates.
        return LuckyScoreManager.getInstance(app).getScore();
    }
}
