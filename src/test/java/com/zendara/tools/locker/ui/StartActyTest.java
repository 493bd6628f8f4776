/*
 * Launches StartActy, which finishes itself after starting LockerService and one activity; start()
 * checks both and returns that activity's intent. On a first run it opens LockerCategoryActivity
 * as onboarding, turns the screen lock on and sends an activation report whose answer stores a
 * client id; later runs open LockerCoinsActivity. A referrer saved before the first run stops that
 * report. Both starts in a test share the application's stored state, so the second start sees
 * what the first one saved.
 */
package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.core.LockerService;
import com.zendara.tools.locker.share.SharedPrefStore;

import org.interlaken.common.utils.ReferrerPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher StartActy opens onboarding once, then the main screen; service and activation report. */
@RunWith(RobolectricTestRunner.class)
public class StartActyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity; the screen it opened. */
    private Intent start() {
        assertTrue(Robolectric.buildActivity(StartActy.class).setup().get().isFinishing());
        // getNextStartedService takes the service from the queue, so each call of start expects a
        // new LockerService start of its own.
        assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean lockEnabled() {
        return SharedPrefStore.getBoolean(app, "key_enable_screen_lock", false);
    }

    @Before
    public void setUp() throws Exception {
        ImTestSupport.pointAtServer(app);
    }

    @Test
    public void firstRunOpensTheCategoriesThenTheMainScreen() throws Exception {
        Intent first = start();
        assertEquals(LockerCategoryActivity.class.getName(), first.getComponent().getClassName());
        // The default of true means this passes only when the extra is present and false, marking
        // the visit as onboarding rather than a trip from settings.
        assertFalse(first.getBooleanExtra("isFromSetting", true));
        assertTrue(lockEnabled());
        // The activation report reached the rt host, whose answer carries the client id.
        ImTestSupport.until(app, () -> ReferrerPrefs.getClientId(app, null) != null);

        // The second start in the same test opens the main screen, so onboarding is shown only
        // once.
        assertEquals(LockerCoinsActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void laterRunsKeepTheLockChoiceAndAStoredReferrerStopsTheReport() throws Exception {
        // The fully qualified name is needed because another ReferrerPrefs class, from a different
        // package, is imported for reading the client id.
        org.interlaken.common.referrer.ReferrerPrefs.saveReferrer(app, "utm_source=play");
        start();
        // The choice is changed between the two starts; the second start must not turn the lock
        // back on.
        SharedPrefStore.putBoolean(app, "key_enable_screen_lock", false); // the user turns the lock off
        start();
        assertFalse(lockEnabled());
        // An absent client id cannot be polled for, so a fixed wait gives a report time to arrive
        // before checking that none stored an id.
        Thread.sleep(300);
        assertNull(ReferrerPrefs.getClientId(app, null));
    }
}
