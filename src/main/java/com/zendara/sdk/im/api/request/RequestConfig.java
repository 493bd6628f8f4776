/*
 * Adds nothing to ApiResponseHandler. SessionRequest takes it to get its success and error
 * listeners.
 */
package com.zendara.sdk.im.api.request;

import android.content.Context;

import com.zendara.sdk.im.request2.ApiResponseHandler;

public abstract class RequestConfig extends ApiResponseHandler {
    public RequestConfig(Context context) {
        super(context);
    }
}
