/*
 * Starts LockerIntentService through its own start helper, builds it from the recorded intent,
 * waits until it stops itself, then checks the unread news count and one downloaded picture in the
 * disk cache.
 */
package com.zendara.tools.locker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lanvavik.launcher.download.ResourceDownloader;
import com.welroro.locker.TestSupport;
import com.welroro.locker.data.db.NewsDao;
import com.zendara.sdk.im.ImTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LockerIntentService, as LockerCoinsActivity starts it, refreshes the news in the background. */
@RunWith(RobolectricTestRunner.class)
public class LockerIntentServiceTest {

    @Test
    public void refreshesTheNewsAndStopsOnceFivePicturesAreReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty database makes the count of 6 come from this refresh alone.
        TestSupport.freshDatabase();
        ImTestSupport.pointAtServer(app);
        LockerIntentService.start(app);
        // start() only records the intent, so the test builds the service from it and drives
        // create only.
        LockerIntentService service = Robolectric.buildService(LockerIntentService.class,
                shadowOf(app).getNextStartedService()).create().get();
        TestSupport.runUntil(() -> shadowOf(service).isStoppedBySelf());
        // Writes posted to the shared work thread land before the count is read.
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        assertEquals(6, new NewsDao(app).countUnread());
        assertTrue(ResourceDownloader.getDiskCache().getCacheFile("en06").length() > 0);
    }
}
