/*
 * Checks login input and queues a login request on the shared request queue, reporting the outcome
 * through the handler's listeners. The PlainJsonHandler overload builds a ThirdPartyLoginRequest
 * and the SessionHandler overload builds an AuthCodeLoginRequest; otherwise the two follow the
 * same steps. A null handler is allowed: the request is still queued, but with null listeners
 * nothing reports its result.
 */
package com.zendara.sdk.im.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.zendara.sdk.im.RequestQueueHolder;
import com.zendara.sdk.im.handler.session.PlainJsonHandler;
import com.zendara.sdk.im.handler.session.SessionHandler;
import com.zendara.sdk.im.user.AuthCodeLoginRequest;
import com.zendara.sdk.im.user.ThirdPartyLoginRequest;
import com.zendara.sdk.im.request2.SuccessListener;

import java.security.InvalidParameterException;

public class ChatRequestSender {

    Context context = null;

    public ChatRequestSender(Context context) {
        this.context = context;
    }

    /**
     * Only token is checked. An empty one is reported as java.security.InvalidParameterException,
     * not InvalidParamException, and nothing is queued.
     */
    public void sendLoginRequest(String androidId, String clientId, String token,
                                String sourceApp, String keyNeeded, PlainJsonHandler handler) {
        if (TextUtils.isEmpty(token)) {
            if (handler != null) {
                handler.onError(new InvalidParameterException(
                        "input params are invalid"));
            }
        } else {
            // An empty keyNeeded defaults to "1". Only the exact string "0" turns off the server key
            // on the handler, and that value is still sent with the request.
            if (TextUtils.isEmpty(keyNeeded)) {
                keyNeeded = "1";
            }
            if ("0".equals(keyNeeded)) {
                if (handler != null) {
                    handler.setUseServerKey(false);
                }
            }
            // Raw type, so the handler's listener is accepted without a compile-time check of its
            // response type.
            SuccessListener successListener = null;
            if (handler != null) {
                successListener = handler.getSuccessListener();
            }
            Response.ErrorListener errorListener = null;
            if (handler != null) {
                errorListener = handler.getErrorListener();
            }

            // androidId, clientId and sourceApp are passed on unchecked and may be null or empty.
            ThirdPartyLoginRequest loginRequest = new ThirdPartyLoginRequest(
                    context, androidId, clientId, token, sourceApp, keyNeeded,
                    successListener, errorListener);
            // The method returns right after adding the request; the result arrives later through
            // the listeners taken above.
            RequestQueueHolder.getRequestQueue(context).add(loginRequest);
        }
    }

    public void sendLoginRequest(String androidId, String clientId, String token,
                                String sourceApp, String keyNeeded, SessionHandler handler) {
        // Same checks as the other overload: an empty token is rejected, an empty keyNeeded
        // becomes "1", and exactly "0" turns off the server key before sending.
        if (TextUtils.isEmpty(token)) {
            if (handler != null) {
                handler.onError(new InvalidParameterException(
                        "input params are invalid"));
            }
        } else {
            if (TextUtils.isEmpty(keyNeeded)) {
                keyNeeded = "1";
            }
            if ("0".equals(keyNeeded)) {
                if (handler != null) {
                    handler.setUseServerKey(false);
                }
            }
            SuccessListener successListener = null;
            if (handler != null) {
                successListener = handler.getSuccessListener();
            }
            Response.ErrorListener errorListener = null;
            if (handler != null) {
                errorListener = handler.getErrorListener();
            }

            // Only the request class built here differs from the other overload.
            AuthCodeLoginRequest loginRequest = new AuthCodeLoginRequest(
                    context, androidId, clientId, token, sourceApp, keyNeeded,
                    successListener, errorListener);
            RequestQueueHolder.getRequestQueue(context).add(loginRequest);
        }
    }

}
