/*
 * Volley POST request that takes its headers and form params from abstract hooks, encrypts the
 * encoded form body and sends it as octet-stream, and parses a 200 response as a JSON object into
 * ResponseData with its headers. Any other status, or a body that does not parse as a JSON object,
 * is delivered as an error to the error listener.
 */
package com.renvaza.credit.sdk.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.zendara.sdk.im.request2.ResponseData;
import com.zendara.tools.util.UrlUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest extends Request<ResponseData> {
    private Response.Listener<ResponseData> listener = null;

    public abstract Map<String, String> getHeaderParams();

    protected abstract Map<String, String> getBodyParams() throws com.android.volley.AuthFailureError;

    public ApiRequest(String url, Response.Listener<ResponseData> listener, Response.ErrorListener errorListener) {
        // Method 1 is Volley's POST; the retry policy set next allows one retry with the same
        // timeout, since its backoff multiplier is 1.
        super(1, url, errorListener);
        this.listener = listener;
        // getTimeout is called from the constructor, so an override must not depend on subclass
        // fields, which are not yet set.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(getTimeout(), 1, 1.0f));
    }

    @Override
    protected void deliverResponse(ResponseData response) {
        // With a null listener the response is dropped silently.
        if (this.listener != null) {
            this.listener.onResponse(response);
        }
    }

    public int getTimeout() {
        return 5000;
    }

    @Override
    protected Response<ResponseData> parseNetworkResponse(NetworkResponse response) {
        // Only exactly 200 succeeds; other 2xx codes such as 204 also become a ServerError.
        if (response.statusCode != 200) {
            return Response.error(new ServerError(response));
        }
        byte[] data = response.data;
        try {
            // The bytes are decoded with the platform default charset; a parse failure lands in
            // the catch below.
            JSONObject jsonObj = new JSONObject(new String(data));
            ResponseData resp = new ResponseData();
            resp.body = jsonObj;
            resp.headers = ResponseData.toHeaders(response.allHeaders);
            // A null cache entry means Volley stores nothing for this response.
            return Response.success(resp, null);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        // Volley's own getBody form-encodes these params, and the getBody override below then
        // encrypts that result.
        return getBodyParams();
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        return getHeaderParams();
    }

    // The form body is sent encrypted; null when the encoder returns none, and an encryption error fails the request.
    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        byte[] body = super.getBody();
        if (body != null) {
            try {
                // The form bytes are decoded with the charset named by getParamsEncoding() before encryption.
                String encodeAndEncryptData = UrlUtils.encryptAndEncode(new String(body, getParamsEncoding()));
                if (encodeAndEncryptData != null) {
                    // The encrypted text is sent as UTF-8 bytes.
                    return encodeAndEncryptData.getBytes("UTF-8");
                }
            } catch (Exception e) {
                throw new com.android.volley.AuthFailureError("Unable to encrypt request body", e);
            }
        }
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }
}
