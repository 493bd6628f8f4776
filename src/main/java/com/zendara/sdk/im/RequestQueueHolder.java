/*
 * Lazily creates one Volley request queue per process under a class lock and returns it; the first
 * caller's application context backs it and later contexts are ignored.
 */
package com.zendara.sdk.im;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueHolder {
    private static RequestQueue queue;

    static {
        queue = null;
    }

    public static RequestQueue getRequestQueue(Context context) {
        RequestQueue requestQueue;
        synchronized (RequestQueueHolder.class) {
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue = queue;
        }
        return requestQueue;
    }
}
