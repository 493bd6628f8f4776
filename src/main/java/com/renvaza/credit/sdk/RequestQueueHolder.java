package com.renvaza.credit.sdk;

import android.content.Context;

import com.android.volley.m;

public class RequestQueueHolder {
    private static m requestQueue = null;

    /**
     * Synchronized so that concurrent first calls create only one shared queue.
     */
    public static synchronized m getQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.m.a(context);
        }
        return requestQueue;
    }
}
