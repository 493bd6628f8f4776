/*
 * NetworkHelper's contract: supply the URL, body fields and header values (getParams), then
 * receive the response or error.
 */
package com.renvaza.credit.sdk.request;

import com.zendara.sdk.im.request2.ResponseData;

import java.util.Map;

public interface RequestController {
    void onError(Exception exception);

    Map<String, String> getBody() throws com.android.volley.AuthFailureError;

    Map<String, String> getParams();

    String getUrl();

    void onResponse(ResponseData responseData);
}
