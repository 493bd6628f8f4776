/*
 * Turns a RequestController into a Volley request on the shared queue. With loginFlag set it
 * builds a FormRequest whose config forwards errors and wraps every response's body and headers
 * into ResponseData; otherwise it builds an ApiRequest that forwards responses and errors the same
 * way. In both paths the controller's getBody supplies the body fields and its getParams supplies
 * the request headers.
 */
package com.renvaza.credit.sdk.request;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendara.sdk.im.api.request.RequestConfig;
import com.zendara.sdk.im.request2.ResponseData;
import com.renvaza.credit.sdk.RequestQueueHolder;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class NetworkHelper {
    public static void execute(final Context context, final RequestController controller, String url, boolean loginFlag) {
        // Checked first so neither anonymous class captures a null controller.
        if (controller == null) {
            throw new RuntimeException("Param controller can't be null !");
        }
        if (loginFlag) {
            FormRequest request = new FormRequest(context, url, new RequestConfig(context) {
                @Override
                public void onError(Exception error) {
                    controller.onError(error);
                }

                @Override
                public void onResponse(boolean isSuccess, VolleyError volleyError, JSONObject resp, Header[] headers, Bundle bundle) {
                    // Runs for success and failure alike; isSuccess and volleyError are dropped,
                    // so the controller sees only body and headers.
                    ResponseData data = new ResponseData();
                    data.body = resp;
                    data.headers = headers;
                    controller.onResponse(data);
                }

                @Override
                public void onApiResult(int errorCode, String errorMsg, JSONObject resp, Bundle bundle) {
                }
            }) {
                @Override
                protected Map<String, String> getFormParams() throws com.android.volley.AuthFailureError {
                    return controller.getBody();
                }

                @Override
                public Map<String, String> getExtraHeaders() {
                    return controller.getParams();
                }
            };
            RequestQueueHolder.getQueue(context).add(request);
            return;
        }
        ApiRequest request = new ApiRequest(url, new Response.Listener<ResponseData>() {
            @Override
            public void onResponse(ResponseData resp) {
                // Unlike the error path, an exception here is not caught.
                controller.onResponse(resp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Exceptions thrown by the controller's error handler are caught and printed
                // instead of propagating out of this listener.
                try {
                    controller.onError(error);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaderParams() {
                return controller.getParams();
            }

            @Override
            protected Map<String, String> getBodyParams() throws com.android.volley.AuthFailureError {
                return controller.getBody();
            }
        };
        RequestQueueHolder.getQueue(context).add(request);
    }
}
