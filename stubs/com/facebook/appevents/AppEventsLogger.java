// Stand-in for the Facebook app-events logger: no server; events are logged and kept in memory
// (the last 500, newest last, in EVENTS).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** The logged events as text: "name", "name=value", "name Bundle[...]", "activateApp ...". */
    public static final List<String> EVENTS = new ArrayList<String>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName + "=" + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + parameters);
    }

    public static void activateApp(Context context) {
        record("activateApp " + context.getClass().getName());
    }

    public static void deactivateApp(Context context) {
        record("deactivateApp " + context.getClass().getName());
    }

    private static void record(String event) {
        Log.d(TAG, event);
        synchronized (EVENTS) {
            if (EVENTS.size() >= 500) {
                EVENTS.remove(0);
            }
            EVENTS.add(event);
        }
    }
}
