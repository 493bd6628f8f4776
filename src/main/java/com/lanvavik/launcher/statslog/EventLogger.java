/*
 * Provides a logEvent overload that fills in a priority of 1 for callers that give only an event
 * ID.
 */
package com.lanvavik.launcher.statslog;

import android.content.Context;

public class EventLogger {
    public static void logEvent(Context context, int eventId) {
        logEvent(context, eventId, 1);
    }

    public static void logEvent(Context context, int eventId, int priority) {
    }
}
