// Stand-in for the Facebook SDK: kinds of SDK logging.
package com.facebook;

public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
