package com.zendara.tools.locker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.core.SharedWorkThread;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the screen tests here share: screens opened and closed again, waiting for the work thread. */
final class Screens {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    /** Closes what a test opened, so that the process monitor (J31) is left with no screen. */
    void closeAll() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    /** Runs the main looper, the shared work thread and started services until the condition holds. */
    static void until(Application app, BooleanSupplier done) throws InterruptedException {
        ImTestSupport.until(app, () -> {
            shadowOf(SharedWorkThread.getThread().getLooper()).idle();
            return done.getAsBoolean();
        });
    }
}
