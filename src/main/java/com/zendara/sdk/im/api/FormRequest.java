/*
 * Request whose body is URL-encoded form data built from getParams, with the session requirement
 * delegated to the subclass's isSessionRequired. JSON response parsing and optional body
 * compression come unchanged from BaseRequest2.
 */
package com.zendara.sdk.im.api;

import android.content.Context;

import com.android.volley.Response;
import com.zendara.sdk.im.request2.ResponseData;
import com.zendara.sdk.im.request2.SuccessListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class FormRequest extends BaseRequest2 {

    public FormRequest(Context context, int method, String url,
                       SuccessListener<ResponseData> listener, Response.ErrorListener errorListener) {
        super(context, method, url, listener, errorListener);
    }

    /**
     * Overriding getBodyContentType() also changes getPostBodyContentType(), which delegates to it in BaseRequest.
     */
    @Override
    public String getBodyContentType() {
        // getParamsEncoding is Volley's parameter charset, by default "UTF-8", which gives
        // "application/x-www-form-urlencoded; charset=UTF-8".
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    protected boolean needsSession() {
        return isSessionRequired();
    }

    protected abstract boolean isSessionRequired();

    protected abstract Map<String, String> getParams();


    @Override
    public byte[] getRawBody() {
        // A null or empty map yields a null body.
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParams(params, getParamsEncoding());
        }
        return null;
    }

    /**
     * Entries with null values are skipped and a trailing '&' stays, in the map's iteration order;
     * e.g. {a="1", b="x y"} gives "a=1&b=x+y&".
     */
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // A charset name from getParamsEncoding() that is not supported becomes an unchecked exception.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

}
