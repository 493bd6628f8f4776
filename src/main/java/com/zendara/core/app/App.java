package com.zendara.core.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendara.sdk.im.ImSdk;
import com.zendara.tools.locker.guru.GuruManager;

/**
 * The Application: holds the process-wide context and main-thread handler that the other parts
 * reach through static calls.
 */
public class App extends Application {

    private static App instance;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        ImSdk.init(this, null);
        GuruManager.init(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The news parts serve both a launcher and this lock-screen app; here they always run in
     * locker mode.
     */
    public static boolean isLockerModeEnabled() {
        return true;
    }

    /** This build shows news images (the settings row that turns them off is shown). */
    public static boolean isNewsImagesSupported() {
        return true;
    }

    /** Makes an intent extra or action name unique to this package, e.g. "pkg.extra.URL". */
    public static String qualifyWithPackage(String name) {
        return instance.getPackageName() + "." + name;
    }
}
