/*
 * Drives the settings rows of LockerCoinsActivity under Robolectric, checking what each row shows,
 * what it stores in SharedPrefStore and which screen or service it starts. Each test points the IM
 * SDK at the test server and starts with a fresh database, and teardown destroys every screen
 * opened through Screens. Started activities are read with getNextStartedActivity, which takes
 * them from a queue in order, so the clicks and their checks must stay paired in sequence. Both
 * tests end by opening a second screen to show that the stored values, not the first screen's
 * views, decide what a new screen shows.
 */
package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.welroro.locker.TestSupport;
import com.welroro.locker.data.db.FavoriteDao;
import com.welroro.locker.parser.ItemParser;
import com.welroro.locker.parser.NewsInfo;
import com.zendara.base.widget.CarrierPreference;
import com.zendara.notification.NotificationGuideActivity;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.share.SharedPrefStore;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
        // The database is emptied for each test, so the favorite count checked below comes only
        // from the two items added in the first test.
        TestSupport.freshDatabase();
    }

    @After
    public void tearDown() {
        // Screens keeps every controller in a static list; closing them here stops one test's open
        // screens from being counted in the next.
        Screens.closeAll();
    }

    @Test
    public void rowsShowStateAndOpenTheirScreens() throws Exception {
        FavoriteDao favorites = new FavoriteDao(app);
        for (String id : new String[] {"s1", "s2"}) {
            // The result is cast to NewsInfo, so a type of 3 must parse to a news item, or the
            // cast throws before anything is stored.
            favorites.addFavorite((NewsInfo) ItemParser.createItem(3, 1, "{\"type\":3,\"unqid\":\"" + id
                    + "\",\"url\":\"http://news.example.com/" + id + "\",\"title\":\"News\"}"));
        }
        // The keyguard is made secure before the screen opens, because the row that turns off the
        // system lock, clicked further down, is shown only for a secure lock.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        final LockerCoinsActivity screen = Screens.coins(app);
        final CarrierPreference favorite = screen.findViewById(R.id.m_favorite);
        // The count is polled until the title reads the favorite string plus " (2)", one for each
        // of the two items added above.
        ImTestSupport.until(app, () -> title(favorite).equals(screen.getString(R.string.favorite) + " (2)"));
        assertEquals("1.5.0", ((TextView) screen.findViewById(R.id.version_code)).getText().toString());

        // Toggles: a tap on the row or on the switch stores the new value.
        screen.findViewById(R.id.m_acty_carrierpref_news_vibrate).performClick();
        // The default of false means this passes only if the click stored true; the next two
        // checks pass a default of true for the same reason.
        assertTrue(SharedPrefStore.getBoolean(app, "key_locker_news_vibrate", false));
        ((CarrierPreference) screen.findViewById(R.id.m_acty_carrierpref_news_active_mode)).getSwitch().performClick();
        assertFalse(SharedPrefStore.getBoolean(app, "key_locker_active_mode", true));
        screen.findViewById(R.id.m_acty_carrierpref_news_type).performClick();
        assertFalse(SharedPrefStore.getBoolean(app, "key_locker_news_network_show_images", true));

        // Notification access: the system list, then the guide over it.
        screen.findViewById(R.id.m_acty_carrierpref_get_sys_permission).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // The guide is started after a delay on the main looper; advancing it 200 ms runs that
        // start, so the guide comes next in the queue after the settings intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(NotificationGuideActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A secure system lock shows its row, which opens the system's lock chooser.
        screen.findViewById(R.id.m_acty_carrierpref_turn_off_system_screen_lock).performClick();
        assertEquals("com.android.settings.ChooseLockGeneric", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        favorite.performClick();
        assertEquals(NewsFavoriteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.m_acty_carrierpref_get_sys_language).performClick();
        assertEquals(LockerCategoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A new screen keeps the news images turned off.
        LockerCoinsActivity again = Screens.coins(app);
        // The news-images row of a new screen reads the value stored by the first screen's click,
        // so it opens unchecked.
        assertFalse(((CarrierPreference) again.findViewById(R.id.m_acty_carrierpref_news_type)).isChecked());
        assertFalse(SharedPrefStore.getBoolean(app, "key_locker_news_network_show_images", true));
    }

    @Test
    public void screenLockToggleIsConfirmedAndReachesTheService() throws Exception {
        // The preference is set before the screen opens so the lock row starts checked.
        SharedPrefStore.putBoolean(app, "key_enable_screen_lock", true);
        LockerCoinsActivity screen = Screens.coins(app);
        CarrierPreference lock = screen.findViewById(R.id.m_acty_carrierpref_enable_screen_lock);
        assertTrue(lock.isChecked());

        // Turning it off asks first; cancelling keeps it on and the service keeps the keyguard.
        lock.performClick();
        // The left button cancels: the switch and the preference stay on, yet a service is still
        // started, with the re-enable action.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(lock.isChecked());
        assertTrue(SharedPrefStore.getBoolean(app, "key_enable_screen_lock", false));
        assertEquals("com.zendara.locker.action.REENABLE_KEYGUARD", lastService());

        lock.performClick();
        // The right button confirms: the row and the preference turn off and the service is told
        // to disable the keyguard.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertFalse(lock.isChecked());
        assertFalse(SharedPrefStore.getBoolean(app, "key_enable_screen_lock", true));
        assertEquals("com.zendara.locker.action.DISABLE_KEYGUARD", lastService());

        // A new screen shows the stored states.
        LockerCoinsActivity again = Screens.coins(app);
        assertFalse(((CarrierPreference) again.findViewById(R.id.m_acty_carrierpref_enable_screen_lock)).isChecked());
    }

    private String lastService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Services are not taken from a queue here, so this reads the newest one; with no service
        // started the list is empty and get(-1) throws.
        return started.get(started.size() - 1).getAction();
    }

    private static String title(CarrierPreference row) {
        // Reads the row's own title view, the one whose text carries the favorite count.
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
