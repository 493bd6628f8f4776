/*
 * Opens and closes two trivial subclasses of ProcessBaseActivity with real sleeps between them. It
 * checks that reopening an activity within the 10 s stops the kill, and that once the last one
 * closes the process is killed no sooner than 9.9 s later, polling for up to 15 s.
 */
package com.zendara.tools.locker.process;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The process ends 10 s after its last activity closes. */
@RunWith(RobolectricTestRunner.class)
public class ProcessLifecycleTest {

    /**
     * Empty subclasses give two distinct activity classes sharing the base behaviour.
     */
    public static class ScreenA extends ProcessBaseActivity {
    }

    public static class ScreenB extends ProcessBaseActivity {
    }

    @Test
    public void processEndsTenSecondsAfterTheLastActivityCloses() throws Exception {
        ActivityController<ScreenA> a = Robolectric.buildActivity(ScreenA.class).setup();
        a.pause().stop().destroy();
        Thread.sleep(2000);
        ActivityController<ScreenB> b = Robolectric.buildActivity(ScreenB.class).setup();
        // 2 s plus 9 s is 11 s after A closed, past 10 s, so no kill now shows B's opening
        // cancelled it.
        Thread.sleep(9000);
        assertFalse("an activity opened again within 10 s", ShadowProcess.wasKilled(Process.myPid()));

        long closed = System.nanoTime();
        b.pause().stop().destroy();
        // Polls every 100 ms and gives up after 15 s, so a missing kill fails instead of hanging.
        while (!ShadowProcess.wasKilled(Process.myPid()) && System.nanoTime() - closed < 15_000_000_000L) {
            Thread.sleep(100);
        }
        long waited = (System.nanoTime() - closed) / 1_000_000;
        // 9900 ms leaves 100 ms of slack, one polling step.
        assertTrue("killed after " + waited + " ms", ShadowProcess.wasKilled(Process.myPid()) && waited >= 9900);
    }
}
