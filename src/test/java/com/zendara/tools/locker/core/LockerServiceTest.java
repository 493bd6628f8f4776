package com.zendara.tools.locker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.renvaza.credit.sdk.CreditUtil;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.welroro.locker.TestSupport;
import com.welroro.locker.data.PrefsHelper;
import com.zendara.sdk.im.BroadcastSender;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.dialog.UpdateDialog;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.track.LockerTracker;
import com.zendara.tools.locker.track.StatCounter;
import com.zendara.tools.locker.ui.LuckyTimer;
import com.zendara.tools.locker.ui.NewsLockerActy;
import com.zendara.tools.util.CoinsNotifier;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.guru.b_2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** LockerService (with its part of active mode) on the screen, its actions and the credit. */
@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {
    private static final long HOUR = 60 * 60 * 1000L;

    private Application app;
    private ServiceController<LockerService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
        // CoinsNotifier keeps the notification manager of the first application it saw.
        TestSupport.clearStatic(CoinsNotifier.class, "notificationManager");
        service = Robolectric.buildService(LockerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy(); // leaves no update listener behind in the update library
    }

    @Test
    public void screenOffShowsTheLockScreenAndScreenOnReportsTheCountersEvery8Hours() throws Exception {
        broadcast(Intent.ACTION_SCREEN_OFF);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsLockerActy.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra(app.getPackageName() + ".extra.REFRESH_DATA", false));

        // No lock screen during a call, nor with the lock turned off.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(Intent.ACTION_SCREEN_OFF);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        SharedPrefStore.putBoolean(app, "key_enable_screen_lock", false);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The first screen-on sends the counters; the rt host takes them and they start again.
        TestSupport.stats(app); // what earlier tests left queued on the work thread lands first, then is cleared
        StatCounter.clearStats(app);
        LockerTracker.recordIncrement(app, 1018);
        LockerTracker.recordIncrement(app, 1018);
        assertEquals("1018,2", TestSupport.stats(app));
        long before = System.currentTimeMillis();
        screenOn();
        ImTestSupport.until(app, () -> TestSupport.stats(app).isEmpty());
        assertTrue(PrefsHelper.getLong(app, "sp_key_last_active", 0L) >= before);

        // Within 8 hours of that report nothing is sent; after them the counters go again.
        LockerTracker.recordIncrement(app, 1019);
        PrefsHelper.putLong(app, "sp_key_last_active", System.currentTimeMillis() - 7 * HOUR);
        screenOn();
        Thread.sleep(300);
        assertEquals("1019,1", TestSupport.stats(app));
        PrefsHelper.putLong(app, "sp_key_last_active", System.currentTimeMillis() - 9 * HOUR);
        screenOn();
        ImTestSupport.until(app, () -> TestSupport.stats(app).isEmpty());
    }

    @Test
    public void activeModeListensOnTheSensorsWhileTheScreenIsOff() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(2, sensors.getListeners().size());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(sensors.getListeners().isEmpty());

        SharedPrefStore.putBoolean(app, "key_locker_active_mode", false);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void lockUnlockKeyguardAndUpdateDialogActions() throws Exception {
        // The framework's clock (DateUtils.isToday) is Robolectric's, the app's the real one: the
        // once-a-day rule needs both on the same date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        LockerService.startLock(app);
        run();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsLockerActy.class.getName(), lock.getComponent().getClassName());
        assertFalse(lock.getBooleanExtra(app.getPackageName() + ".extra.REFRESH_DATA", true));

        // The first unlock of a day with coins tells of them; later ones that day do not.
        CreditInfo.setCachedCredit(app, 120);
        LockerService.startUnlock(app);
        run();
        assertEquals(Arrays.asList("You have 120 coins. Exchange them for gifts now."), notifications());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        LockerService.startUnlock(app);
        run();
        assertTrue(notifications().isEmpty());

        LockerService.startDisableKeyguard(app);
        run();
        Field field = LockerService.class.getDeclaredField("keyguardLock");
        field.setAccessible(true);
        KeyguardManager.KeyguardLock keyguard = (KeyguardManager.KeyguardLock) field.get(service.get());
        assertFalse(shadowOf(keyguard).isEnabled());
        LockerService.startReenableKeyguard(app);
        run();
        assertTrue(shadowOf(keyguard).isEnabled());

        // The daily update check finds one while the lock screen shows: the dialog waits for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        ImTestSupport.until(app, () -> b_2.a().b.j() != null && !updateThreadRunning());
        shadowOf(Looper.getMainLooper()).idle();
        LockerService.startUpgradeDialog(app);
        run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // The update notification's tap closes it and asks for a check, whose answer shows it anew
        // (here, not in the next test).
        service.withIntent(new Intent(app, LockerService.class).setAction("action_broadcast_upd_dld")).startCommand(0, 9);
        assertFalse(dialog.isShowing());
        ImTestSupport.until(app, () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void connectivitySyncsCreditAndDrawsAndLoginsEarnTheirRecords() throws Exception {
        // The device has been up over an hour: the sync waits a minute between checks, the lucky
        // draw an hour after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        ImTestSupport.until(app, () -> CidManager.getCid(app) != null && !CreditTask.isNotLoaded(app));

        // Chance 0.2: the service draws until one wins 10.
        for (int i = 0; i < 200 && LuckyTimer.getLuckyTimes(app, 7200000L) == 0; i++) {
            LockerService.startLucky(app);
            run();
        }
        ImTestSupport.until(app, () -> notifications().contains("You just won 10 coins by luck."));
        assertEquals(10, CreditUtil.getCredit(app));

        // Login done: the credit is reset and the type-10 record uploaded; the host answers the
        // account's balance with its reward, which the service tells of. A logout uploads one again.
        ImTestSupport.login(app, "facebook-token-2");
        BroadcastSender.sendBroadcast(app, "com.zendara.user.login.done", null);
        ImTestSupport.until(app, () -> CreditUtil.getCredit(app) == 34);
        BroadcastSender.sendBroadcast(app, "com.zendara.user.logout", null);
        ImTestSupport.until(app, () -> TestSupport.records(app, "task_type=10 and _stat=1") == 2 && CreditUtil.getCredit(app) == 34);
        assertTrue(notifications().contains("You have 34 coins. Read more news to earn more."));
    }

    @Test
    public void notificationListenerKeepsTheServiceRunning() {
        Robolectric.buildService(LockerServiceNotify.class).create();
        assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Whether the update library's thread is at a check; it hands the answer to the main looper last. */
    private static boolean updateThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("guru".equals(thread.getName())) {
                return true;
            }
        }
        return false;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screen on, and the 2 s the service waits before its report. */
    private void screenOn() {
        broadcast(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Hands the service the command last started through its static helpers. */
    private void run() {
        Intent intent = shadowOf(app).getNextStartedService();
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the notifications showing. */
    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }
}
