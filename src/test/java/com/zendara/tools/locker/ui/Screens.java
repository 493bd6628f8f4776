package com.zendara.tools.locker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zendara.sdk.im.ImTestSupport;
import com.zendara.sdk.im.ResourceIds;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.tools.locker.core.SharedWorkThread;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the screen tests here share: screens opened as the app opens them, and closed after. */
final class Screens {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    static LockerCoinsActivity coins(Application app) {
        return open(LockerCoinsActivity.class, new Intent(app, LockerCoinsActivity.class)).get();
    }

    /** Signs in on the login screen (Facebook stand-in); each test's install is its own user. */
    static LockerLoginActivity login(Application app, Intent intent) throws Exception {
        final LockerLoginActivity screen = open(LockerLoginActivity.class, intent).get();
        screen.findViewById(ResourceIds.ViewIds.facebook_login_button).performClick();
        ImTestSupport.until(app, screen::isFinishing);
        return screen;
    }

    static AccountInfo login(Application app) throws Exception {
        login(app, new Intent(app, LockerLoginActivity.class));
        return AccountInfo.findActive(app);
    }

    /** Destroys the screens a test left open: the process monitor counts open screens across tests. */
    static void closeAll() {
        for (ActivityController<?> screen : opened) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** Runs the main looper, the shared work thread and started services until the condition holds. */
    static void until(Application app, BooleanSupplier done) throws InterruptedException {
        ImTestSupport.until(app, () -> {
            shadowOf(SharedWorkThread.getThread().getLooper()).idle();
            return done.getAsBoolean();
        });
    }
}
