package com.zendara.tools.locker.guru;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendara.tools.locker.core.SharedWorkThread;
import com.zendara.tools.locker.track.StatCounter;

/**
 * App.onCreate runs GuruManager.init, whose first update check runs on its own thread before a
 * test can point the app at the local server: it counts 601 and then one of 602-604. Tests that
 * read exact counters wait for it to end and start from empty counters.
 */
public final class StartupCheck {

    public static void awaitEnd(Context context) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!ended(context) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(ended(context));
        StatCounter.clearStats(context);
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
    }

    private static boolean ended(Context context) {
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        SharedPreferences stats = context.getSharedPreferences("stat_pref", Context.MODE_PRIVATE);
        return stats.contains("602") || stats.contains("603") || stats.contains("604");
    }
}
