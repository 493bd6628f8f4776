package com.lanvavik.launcher.newlucky;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welroro.locker.TestSupport;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the lucky game's tests. */
final class LuckyTestSupport {

    /**
     * The game keeps process-wide singletons (config, score, loaders, caches) that would carry one
     * test's application and files into the next; each test starts with none.
     */
    static void resetSingletons() throws Exception {
        // Frames come at their vsync time as the clock advances, instead of pushing it on.
        ShadowChoreographer.setPaused(true);
        String[][] fields = {
                {"com.lanvavik.launcher.newlucky.slot.SlotConfig", "instance"},
                {"com.lanvavik.launcher.config.AdConfig", "sInstance"},
                {"com.lanvavik.launcher.newlucky.slot.ResourceUpdater", "instance"},
                {"com.lanvavik.launcher.lucky.LuckyScoreManager", "instance"},
                {"com.lanvavik.launcher.newlucky.slot.SlotAdLoader", "instance"},
                {"com.lanvavik.launcher.newlucky.slot.SlotMachine2", "instance"},
                {"com.lanvavik.launcher.newlucky.slot.ScreenMetrics", "instance"},
                {"com.lanvavik.launcher.newlucky.check.ResourceCache", "instance"},
                {"com.lanvavik.launcher.newlucky.SoundManager", "instance"},
        };
        for (String[] f : fields) {
            TestSupport.clearStatic(Class.forName(f[0]), f[1]);
        }
    }

    /** Runs the main looper in 50 ms steps (background threads go on meanwhile) until done. */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper through ms of time, frame by frame, so animations play in time. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }
}
