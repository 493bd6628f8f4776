// Stand-in for the Facebook SDK: logging settings. No logging behaviour is enabled (as in a
// default setup of the real SDK).
package com.facebook;

public final class FacebookSdk {
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return false;
    }
}
