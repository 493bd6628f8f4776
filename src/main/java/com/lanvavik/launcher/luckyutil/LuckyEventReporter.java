/*
 * Forwards lucky-feature event IDs unchanged to EventLogger.logEvent.
 */
package com.lanvavik.launcher.luckyutil;

import android.content.Context;

import com.lanvavik.launcher.statslog.EventLogger;

public class LuckyEventReporter {
    public static void reportEvent(Context context, int eventId) {
        EventLogger.logEvent(context, eventId);
    }
}
