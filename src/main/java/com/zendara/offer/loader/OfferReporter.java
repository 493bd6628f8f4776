/*
 * Holds state codes for offer events; reportEvent has an empty body and does nothing with its
 * arguments.
 */
package com.zendara.offer.loader;

import android.content.Context;

public class OfferReporter {

    public static final int STATE_FAIL_START = 97;
    public static final int STATE_FAIL_NULL = 98;       // 跳转地址为空
    public static final int STATE_TIMEOUT_10S = 99;     // 超时上报
    public static void reportEvent(Context context, String packageName,
            String url, int state) {
    }
}
