/*
 * SessionRequest subclass that POSTs subclass-supplied form params as an encrypted octet-stream
 * body. getRequestBody URL-encodes them as key=value& pairs in the params charset, decodes the
 * bytes back to text, encrypts that text and returns it as UTF-8 bytes. Failures along this path
 * are rethrown as RuntimeException.
 */
package com.renvaza.credit.sdk.request;

import android.content.Context;

import com.zendara.sdk.im.api.request.RequestConfig;
import com.zendara.sdk.im.api.request.SessionRequest;
import com.zendara.tools.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class FormRequest extends SessionRequest {
    protected abstract Map<String, String> getFormParams() throws com.android.volley.AuthFailureError;

    public FormRequest(Context context, String url, RequestConfig config) {
        super(context, 1, url, config);
    }

    // Form-encodes the params and encrypts them; null when there is nothing to send.
    @Override
    public byte[] getRequestBody() {
        byte[] encryptedPostData = null;
        try {
            Map<String, String> params = getFormParams();
            // Null or empty params give a null body; a failed encryption is rethrown below.
            if (!(params == null || params.size() <= 0)) {
                // Example: a=1 and b=x y encode to a=1&b=x+y& with a trailing ampersand; map
                // iteration order decides the pair order.
                byte[] postData = encodeParams(params, getParamsEncoding());
                if (postData != null) {
                    try {
                        // Same encryption step as ApiRequest.getBody; a null result leaves the
                        // body null.
                        String encodeAndEncryptData = UrlUtils.encryptAndEncode(new String(postData, getParamsEncoding()));
                        if (encodeAndEncryptData != null) {
                            encryptedPostData = encodeAndEncryptData.getBytes("UTF-8");
                        } else {
                            encryptedPostData = null;
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            return encryptedPostData;
        } catch (com.android.volley.AuthFailureError e) {
            // getFormParams throws a checked AuthFailureError, so it is wrapped to fit a method
            // that declares none.
            throw new RuntimeException(e);
        }
    }

    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped, not encoded.
                if (!(entry.getValue() == null || entry.getKey() == null)) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name ends here as an unchecked error.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }
}
