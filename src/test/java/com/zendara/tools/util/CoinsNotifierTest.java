/*
 * Shows the lucky, total and encourage notifications through CoinsNotifier's static methods and
 * reads them back from Robolectric's notification manager. Lucky uses id 111 and the other two
 * share id 222, so after all three only two notifications remain and the encourage text has
 * replaced the total one. The cached manager is cleared first so the notifications land in this
 * test's manager. Sending the encourage notification's content intent then opens
 * LockerCoinsActivity asking it to go to recharging.
 */
package com.zendara.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welroro.locker.TestSupport;
import com.zendara.tools.locker.ui.LockerCoinsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Lucky, total and encourage notifications, each kind replacing its own, open the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CoinsNotifierTest {

    @Test
    public void luckyTotalAndEncourageNotificationsOpenTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The notifier keeps the manager of the first context it saw, an earlier test's application.
        TestSupport.clearStatic(CoinsNotifier.class, "notificationManager");
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        CoinsNotifier.showLuckyNotification(app, 80);
        CoinsNotifier.showCoinsNotification(app, 100, false);
        // The total notification is read by id 222, which the encourage notification reuses below.
        assertEquals("Your coins are waiting", text(manager.getNotification("", 222), Notification.EXTRA_TITLE));
        assertEquals("You have 100 coins. Exchange them for gifts now.", text(manager.getNotification("", 222), Notification.EXTRA_TEXT));
        CoinsNotifier.showCoinsNotification(app, 99, true); // replaces the total notification
        // Two remain: lucky under 111 and encourage under 222, which replaced the total
        // notification.
        assertEquals(2, manager.size());
        assertEquals("You just won 80 coins by luck.", text(manager.getNotification("", 111), Notification.EXTRA_TEXT));
        Notification encourage = manager.getNotification("", 222);
        assertEquals("Keep reading", text(encourage, Notification.EXTRA_TITLE));
        assertEquals("You have 99 coins. Read more news to earn more.", text(encourage, Notification.EXTRA_TEXT));

        // Sending the content intent records the started activity on the application's shadow,
        // where it is read next.
        encourage.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LockerCoinsActivity.class.getName(), opened.getComponent().getClassName());
        // The default of false means this passes only if the intent carries the extra set to true.
        assertTrue(opened.getBooleanExtra(app.getPackageName() + ".extra.TO_RECHARGE", false));
    }

    private static String text(Notification notification, String key) {
        // A missing extra would make getCharSequence give null and this call throw.
        return notification.extras.getCharSequence(key).toString();
    }
}
