/*
 * Lazily creates one Volley request queue on the first call and returns that same queue
 * afterwards; synchronized so concurrent first calls build only one.
 */
package com.renvaza.credit.sdk;

import android.content.Context;

import com.android.volley.RequestQueue;

public class RequestQueueHolder {
    private static RequestQueue requestQueue = null;

    public static synchronized RequestQueue getQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
