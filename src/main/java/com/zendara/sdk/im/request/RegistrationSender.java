/*
 * Checks an apus key and queues an UnbindConnectionRequest for it, reporting an invalid key to the
 * callback as InvalidParamException.
 */
package com.zendara.sdk.im.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.zendara.sdk.im.RequestQueueHolder;
import com.zendara.sdk.im.handler.result.ResponseCallback;
import com.zendara.sdk.im.message.UnbindConnectionRequest;
import com.zendara.sdk.im.error.InvalidParamException;
import com.zendara.sdk.im.request2.SuccessListener;

public class RegistrationSender {

    Context context = null;

    public RegistrationSender(Context context) {
        this.context = context;
    }

    public void unbind(String apusKey, String loginToken, String deviceId,
                         String deviceType, ResponseCallback callback) {
        boolean ready = true;
        // The key must be non-empty and shorter than 512 characters: 511 passes, 512 is rejected.
        if (TextUtils.isEmpty(apusKey)) {
            ready = false;
        } else if (apusKey.length() >= 512) {
            ready = false;
        }
        if (ready) {
            Response.ErrorListener errorListener = null;
            if (callback != null) {
                errorListener = callback.getErrorListener();
            }
            SuccessListener successListener = null;
            if (callback != null) {
                successListener = callback.getSuccessListener();
            }
            // The login token, device id and device type are not checked; deviceId is passed to
            // setUserId and deviceType to setSecret.
            UnbindConnectionRequest req = new UnbindConnectionRequest(
                    context, apusKey, successListener, errorListener);
            req.setLoginToken(loginToken);
            req.setUserId(deviceId);
            req.setSecret(deviceType);
            // The setters run before add, so the request is complete before the queue can start on
            // it.
            RequestQueueHolder.getRequestQueue(context).add(req);
        } else {
            if (callback != null) {
                callback.onError(new InvalidParamException(
                        "Registration id is invalid : " + apusKey));
            }
        }
    }
}
