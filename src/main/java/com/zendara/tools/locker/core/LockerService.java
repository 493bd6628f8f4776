/*
 * Runs a long-lived background service that reacts to screen on/off, credit, login/logout and
 * connectivity broadcasts, and to start intents whose action picks a job in onStartCommand.
 * Screen-off lazily builds the lock screen controller and hands the event to it, while screen-on
 * queues a delayed activity report on a private HandlerThread. A PhoneStateListener keeps the
 * current call state, and lock screen handling runs only while no call is active. onCreate
 * registers the receiver, thread, call listener and update-dialog listener, and onDestroy releases
 * each of them, so onCreate must run before any broadcast or message is handled.
 */
package com.zendara.tools.locker.core;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.zendara.core.app.App;
import com.zendara.tools.locker.guru.GuruManager;
import com.zendara.tools.locker.guru.UpdateDialogHandler;
import com.zendara.tools.locker.screen.LockScreenController;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.track.LockerTracker;
import com.zendara.tools.locker.track.StatCounter;
import com.zendara.tools.locker.ui.LuckyTimer;
import com.zendara.tools.locker.ui.NewsLockerActy;
import com.zendara.tools.util.CoinsNotifier;
import com.welroro.locker.NewsLoader;
import com.welroro.locker.parser.NewsInfo;
import com.welroro.locker.parser.AdInfo;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.data.PrefsHelper;
import com.welroro.locker.settings.HostConfig;
import com.renvaza.credit.sdk.CreditUtil;
import com.renvaza.credit.sdk.UpdateScheduler;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.dao.TaskRecord.InviteRecord;
import com.renvaza.credit.sdk.dao.TaskRecord.ShareRecord;
import com.renvaza.credit.sdk.task.BatchTaskUploadRequest;
import com.renvaza.credit.sdk.task.SingleTaskUploadRequest;

import org.apache.http.Header;
import org.analytics.active.ActiveRequest;
import org.analytics.active.ActiveRequestParams;
import org.analytics.active.model.ActiveResponse;
import org.interlaken.common.utils.SystemServices;
import org.interlaken.common.net.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;

public class LockerService extends Service {

    /**
     * Public actions that the static start helpers put on the intent and that onStartCommand
     * dispatches on.
     */
    public static final String ACTION_LOCK = "com.zendara.locker.action.LOCK";
    public static final String ACTION_UNLOCK = "com.zendara.locker.action.UNLOCK";
    public static final String ACTION_LUCKY = "com.zendara.locker.action.LUCKY";

    /**
     * Private actions sent only through this class's start helpers; the two keyguard actions share
     * one KeyguardLock.
     */
    private static final String ACTION_DISABLE_KEYGUARD = "com.zendara.locker.action.DISABLE_KEYGUARD";
    private static final String ACTION_REENABLE_KEYGUARD = "com.zendara.locker.action.REENABLE_KEYGUARD";
    private static final String ACTION_CUGD = "com.zendara.locker.action.CUGD";
    private static final String ACTION_UPGRADE_DIALOG = "com.zendara.locker.action.SHOW_UPGRADE_DIALOG";

    /**
     * Null until the first screen-off seen while active mode is on, so a screen-on before any such
     * screen-off does nothing here.
     */
    private LockScreenController mLockScreenController;
    /**
     * Set in onCreate after the receiver is registered; this is safe because onReceive is
     * delivered on the main thread, which is still busy in onCreate.
     */
    private Handler mWorkHandler;
    
    /**
     * Written by CallStateListener and read by the receiver; only CALL_STATE_IDLE lets screen
     * events reach the lock screen controller.
     */
    private int mCallState = TelephonyManager.CALL_STATE_IDLE;
    private PhoneStateListener mCallStateListener;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            final boolean sOn = Intent.ACTION_SCREEN_ON.equals(action);
            // Actions other than screen on/off leave both flags false, so config is false and only
            // the branches below can act on them.
            final boolean sOff = !sOn && Intent.ACTION_SCREEN_OFF.equals(action);
            final boolean config = (sOn || sOff) && isScreenLockEnabled();
            if (config && mCallState == TelephonyManager.CALL_STATE_IDLE) {
                // Active mode defaults to true when the preference has never been written.
                boolean active = SharedPrefStore.getBoolean(App.getInstance(), "key_locker_active_mode", true);
                if (sOn) {
                    if (active && mLockScreenController != null) {
                        mLockScreenController.onScreenOn();
                    }
                } else if (sOff) {
                    // The news refresh starts on every screen-off that passes config and the
                    // idle-call check, whether or not active mode is on.
                    NewsLockerActy.startRefresh(context);
                    if (active) {
                        if (mLockScreenController == null) {
                            // init() must run before the first onScreenOff, which is why both
                            // happen in this one place.
                            mLockScreenController = new LockScreenController(context);
                            mLockScreenController.init();
                        }
                        mLockScreenController.onScreenOff();
                    }
                }
            }

            // Runs for every screen-on, even during a call or with screen lock disabled.
            if (sOn) {
                // Skips scheduling while an earlier report is still in flight; pendingTask is
                // cleared only after a response with resultCode 1.
                if (pendingTask == null || pendingTask.isDone() || pendingTask.isCancelled()) {
                    // Removing first collapses repeated screen-ons into one message, handled 2000
                    // ms after the last one.
                    mWorkHandler.removeMessages(WorkHandler.MSG_TREAT_FIRST_OPEN);
                    mWorkHandler.sendEmptyMessageDelayed(WorkHandler.MSG_TREAT_FIRST_OPEN, 2 * 1000);
                }
                
                // With screen lock off, the update dialog check runs on screen-on; with it on,
                // ACTION_UPGRADE_DIALOG covers this instead.
                if (!config && updateDialogHandler != null) {
                    updateDialogHandler.hasUpdateToShow();
                }
            } else if ("action_creditchange".equals(action)) {
                int coins = CreditUtil.getCredit(LockerService.this);
                // Notifies only when credit goes above the last notified value, e.g. last 50 and
                // now 70 notifies and stores 70; a later drop to 60 does not notify and 70 stays
                // stored.
                if (coins > 0 && coins > lastCreditValue) {
                    CoinsNotifier.showCoinsNotification(LockerService.this, coins, true);
                    lastCreditValue = coins;
                }
            } else if ("com.zendara.user.login.done".equals(action) || "com.zendara.user.logout".equals(action)) {
                // Resetting both the stored credit and lastCreditValue to 0 lets the next positive
                // credit raise a notification again.
                CreditUtil.setCredit(context, 0);
                lastCreditValue = 0;
                ShareRecord shareRecord = new ShareRecord();
                BatchTaskUploadRequest request = new BatchTaskUploadRequest(context.getApplicationContext(), shareRecord) {

                    @Override
                    public void onFailure(Exception e) {
                    }

                    @Override
                    public void onSuccess(ApiResponse<CreditInfo> apiResponse, Header[] headers) {
                    }

                };
                // The upload's success and failure callbacks ignore their result.
                request.send();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // at most once a minute, and only while the network is available
                if (SystemClock.elapsedRealtime() - lastNetworkCheckTime > 60 * 1000
                        && NetworkUtil.isNetworkAvailable(context)) {
                    // The time is stored only when a refresh actually happens, so a change while
                    // offline does not start a new one-minute wait.
                    lastNetworkCheckTime = SystemClock.elapsedRealtime();
                    LockerService.this.refreshCredit();
                }
            }
        }
    };

    /**
     * Future of the activity report sent by WorkHandler; the screen-on branch reads it to avoid
     * queuing a second report.
     */
    private Future<?> pendingTask;

    /**
     * Only mirrors the reported state into mCallState on the listener's callback thread.
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            mCallState = state;
        }

    }
    
    /**
     * Highest credit already shown in a notification; starts at 0 and goes back to 0 on login or
     * logout.
     */
    private int lastCreditValue;
    /**
     * Starts at 0, so the first connectivity change is throttled only if it arrives within a
     * minute of boot.
     */
    private long lastNetworkCheckTime;
    /**
     * Built on the first lucky request and then kept, so its loaded config and Random last for the
     * service's life.
     */
    private ChanceChecker chanceChecker;

    /**
     * Sends no action, so onStartCommand does nothing; it only makes sure the service is created
     * and running.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LockerService.class);
        context.startService(intent);
    }

    public static void startLock(Context context) {
        Intent intent = new Intent(context, LockerService.class)
                .setAction(ACTION_LOCK);
        context.startService(intent);
    }

    public static void startUnlock(Context context) {
        Intent intent = new Intent(context, LockerService.class)
                .setAction(ACTION_UNLOCK);
        context.startService(intent);
    }

    public static void startDisableKeyguard(Context context) {
        Intent intent = new Intent(context, LockerService.class)
                .setAction(ACTION_DISABLE_KEYGUARD);
        context.startService(intent);
    }

    public static void startReenableKeyguard(Context context) {
        Intent intent = new Intent(context, LockerService.class)
                .setAction(ACTION_REENABLE_KEYGUARD);
        context.startService(intent);
    }

    public static void startCugd(Context context) {
        Intent intent = new Intent(context, LockerService.class)
                .setAction(ACTION_CUGD);
        context.startService(intent);
    }

    public static void startUpgradeDialog(Context context) {
        Intent intent = new Intent(context, LockerService.class)
                .setAction(ACTION_UPGRADE_DIALOG);
        context.startService(intent);
    }

    public static void startLucky(Context context) {
        Intent intent = new Intent(context, LockerService.class)
                .setAction(ACTION_LUCKY);
        context.startService(intent);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();

        // Below API 18 the service is made foreground with a bare notification under id 10811; any
        // exception is swallowed and the service carries on in the background.
        if (Build.VERSION.SDK_INT < 18) {
            try {
                Notification notification = new Notification();
                notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
                // PRIORITY_MAX is set only above API 15.
                if (android.os.Build.VERSION.SDK_INT > 15) {
                    notification.priority = Notification.PRIORITY_MAX;

                }
                startForeground(10811, notification);
            } catch (Exception e) {
            }
        }

        IntentFilter flt = new IntentFilter();
        flt.addAction(Intent.ACTION_SCREEN_ON);
        flt.addAction(Intent.ACTION_SCREEN_OFF);
        flt.addAction("com.android.deskclock.ALARM_ALERT");
        flt.addAction("com.android.deskclock.ALARM_DONE");
        flt.addAction("action_creditchange");
        flt.addAction("com.zendara.user.login.done");
        flt.addAction("com.zendara.user.logout");
        flt.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Integer.MAX_VALUE asks to be handled ahead of other receivers for the same broadcasts.
        flt.setPriority(Integer.MAX_VALUE);
        registerReceiver(screenReceiver, flt);

        // The thread lives until onDestroy quits its looper.
        HandlerThread thread = new HandlerThread("news-locker");
        thread.start();
        mWorkHandler = new WorkHandler(thread.getLooper());

        TelephonyManager telephonyManager = (TelephonyManager) SystemServices.getService(this,
                Context.TELEPHONY_SERVICE);
        mCallStateListener = new CallStateListener();
        // LISTEN_CALL_STATE makes the system call onCallStateChanged, which keeps mCallState up to
        // date.
        telephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        // The handler is added to GuruManager here and removed in onDestroy, so it is non-null
        // only while the service is alive.
        updateDialogHandler = new UpdateDialogHandler(this);
        GuruManager.addListener(updateDialogHandler);
    }

    private void refreshCredit() {
        // Runs on each connectivity change that passes the one-minute throttle and network check
        // in the receiver.
        UpdateScheduler.syncAll(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (ACTION_LOCK.equals(action)) {
                    NewsLockerActy.start(this);
                } else if (ACTION_UNLOCK.equals(action)) {
                    // The daily coins notice is shown at most once per day, and markNewDay runs
                    // only when coins are positive, so a day with zero coins is retried on the
                    // next unlock.
                    if (App.isLockerModeEnabled() && LuckyTimer.checkNewDay(this)) {
                        int coins = CreditUtil.getCredit(this);
                        if (coins > 0) {
                            CoinsNotifier.showCoinsNotification(this, coins, false);
                            LuckyTimer.markNewDay(this);
                        }
                    }
                } else if (ACTION_LUCKY.equals(action)) {
                    tryLuckyChance();
                } else if (ACTION_CUGD.equals(action)) {
                    GuruManager.cancelCheck();
                } else if ("action_broadcast_upd_dld".equals(action)) {
                    // Dismisses any shown update dialog and stops the guru check, as ACTION_CUGD
                    // also does.
                    UpdateDialogHandler.dismissDialog();
                    GuruManager.cancelCheck();
                } else if (ACTION_UPGRADE_DIALOG.equals(action)) {
                    // Only with screen lock enabled, the complement of the screen-on path in the
                    // receiver.
                    if (isScreenLockEnabled() && updateDialogHandler != null) {
                        updateDialogHandler.hasUpdateToShow();
                    }
                } else if (ACTION_DISABLE_KEYGUARD.equals(action) || ACTION_REENABLE_KEYGUARD.equals(action)) {
                    // One lock for the service's life: reenableKeyguard undoes only its own disable.
                    if (keyguardLock == null) {
                        // Created once and reused, so a later reenableKeyguard acts on the same
                        // lock that disabled it.
                        keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                                .newKeyguardLock("locker");
                    }
                    if (ACTION_DISABLE_KEYGUARD.equals(action)) {
                        keyguardLock.disableKeyguard();
                    } else {
                        keyguardLock.reenableKeyguard();
                    }
                }

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Runs on the "news-locker" thread, so the network report and news refresh stay off the main
     * thread.
     */
    private class WorkHandler extends Handler {

        private static final int MSG_REFRESH_NEWS = 0x02;
        private static final int MSG_TREAT_FIRST_OPEN = 0x01;

        private NewsLoader newsLoader;

        public WorkHandler(Looper looper) {
            super(looper);
            // The loader's listener callbacks do nothing, so MSG_REFRESH_NEWS only triggers a
            // refresh and uses no results.
            newsLoader = new NewsLoader(getApplicationContext());
            newsLoader.setListener(new NewsLoader.Listener() {
                @Override
                public void onNewsLoaded(List<NewsInfo> news, List<AdInfo> ads, boolean fromCache, int amount) {

                }

                @Override
                public void onNewsCleared() {
                }

                @Override
                public void onFeedLoaded(FeedItem feedItem, ImageLoader.ImageContainer response) {
                }
            });

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TREAT_FIRST_OPEN:
                    final long now = System.currentTimeMillis();
                    final long rr = PrefsHelper.getLong(LockerService.this, "sp_key_last_active", 0L);
                    // report at most once every 8 hours, or when the clock went backwards
                    if (now < rr || now - rr > 28800000L) {
                        // Stats collected since the last successful report are joined into one
                        // string, and an empty result is sent as null.
                        final ArrayList statistics = new ArrayList<>();
                        StatCounter.collectStats(LockerService.this, statistics);
                        String extra = StatCounter.joinStats(statistics);
                        if (TextUtils.isEmpty(extra)) {
                            extra = null;
                        }

                        final ActiveRequestParams params = new ActiveRequestParams(LockerService.this, extra);
                        // send() returns the Future kept in pendingTask; the request is built in
                        // the handler thread while the screen-on branch reads pendingTask on the
                        // main thread.
                        pendingTask = new ActiveRequest(LockerService.this, HostConfig.getInstance(LockerService.this)
                                .getRtUrl(),
                                params) {

                            @Override
                            protected void onResponse(ActiveResponse response) {
                                // Only resultCode 1 stores the report time and clears the stats;
                                // otherwise the stats are kept for the next attempt and the 8-hour
                                // window is not restarted.
                                if (response.resultCode == 1) {
                                    PrefsHelper.putLong(LockerService.this, "sp_key_last_active", now);
                                    pendingTask = null;
                                    StatCounter.clearStats(LockerService.this);
                                }
                            }
                        }.send();
                    }
                    break;
                case MSG_REFRESH_NEWS:
                    newsLoader.refresh(0, false);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        // Undoes the onCreate registrations; mCallStateListener is set to null so the listener is
        // unregistered only once.
        unregisterReceiver(screenReceiver);
        if (mCallStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) SystemServices.getService(this,
                    Context.TELEPHONY_SERVICE);
            telephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
            mCallStateListener = null;
        }
        if (mWorkHandler != null) {
            // Quitting the looper ends the thread, and any queued report or refresh messages are
            // dropped.
            mWorkHandler.getLooper().quit();
        }
        GuruManager.removeListener(updateDialogHandler);
        updateDialogHandler = null;
        super.onDestroy();
    }
    
    private boolean isScreenLockEnabled() {
        // Defaults to true when the preference is unset.
        return SharedPrefStore.getBoolean(getApplicationContext(), "key_enable_screen_lock", true);
    }
    
    /**
     * Sends a lucky upload only when the network is up and the chance check passes, and shows a
     * notice only for a positive credit.
     */
    private void tryLuckyChance() {
        if (chanceChecker == null) {
            chanceChecker = new ChanceChecker();
        }
        if (NetworkUtil.isNetworkAvailable(this) && chanceChecker.checkChance(this)) {
            SingleTaskUploadRequest request = new SingleTaskUploadRequest(this, new InviteRecord()) {

                @Override
                public void onLuckyCredit(int data) {
                    if (data > 0) {
                        CoinsNotifier.showLuckyNotification(LockerService.this, data);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            };
            request.send();
            // Counts the attempt right after sending, without waiting for or depending on the
            // response.
            LockerTracker.recordIncrement(this, 1059);
        }
        
    }

    private UpdateDialogHandler updateDialogHandler;
    private KeyguardManager.KeyguardLock keyguardLock;
    
    /**
     * Loads its config lazily from credit task type 8 and decides per call whether a lucky reward
     * may be requested.
     */
    private static class ChanceChecker {
        /**
         * -1 means the config is not loaded yet, and it stays -1 until a valid task is found.
         */
        private float possibility = -1;
        private int limitTimes = -1;
        private long intervalTime = 0;
        private long lastCheckTime;
        private Random random;

        public boolean checkChance(Context context) {
            if (possibility == -1) {
                // While the config is unloaded, a lookup is tried at most once per hour, and calls
                // in between return false.
                if (SystemClock.elapsedRealtime() - lastCheckTime < 60 * 60 * 1000) {
                    return false;
                }
                lastCheckTime = SystemClock.elapsedRealtime();

                CreditTask task = CreditTask.findByType(context, 8);
                // A missing task, a non-positive possibility or limit, or an interval of one hour
                // or less leaves the config unloaded, so the next try waits another hour.
                if (task == null || task.possibility <= 0 || task.limitTimes <= 0 || task.intervalTime <= 60 * 60 * 1000L) {
                    return false;
                }

                possibility = task.possibility;
                limitTimes = task.limitTimes;
                intervalTime = task.intervalTime;

                random = new Random();
            }

            // Successes counted within intervalTime are capped at limitTimes, e.g. limit 3 with 3
            // already recorded returns false.
            int luckyTimes = LuckyTimer.getLuckyTimes(context, intervalTime);
            if (luckyTimes >= limitTimes) {
                return false;
            }

            int randomInt = random.nextInt(4856*10000 + 2372);
            // Dividing by the same bound gives a value in [0, 1), so a possibility of 0.1 passes
            // about one call in ten.
            float randomFloat = randomInt * 1f / (4856 * 10000 + 2372);
            if (randomFloat > possibility) {
                return false;
            }

            // Counted only on success, which is what getLuckyTimes compares against limitTimes.
            LuckyTimer.incrementLuckyTimes(context);
            return true;
        }
    }
}
