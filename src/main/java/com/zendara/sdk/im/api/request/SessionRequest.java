/*
 * Builds Volley requests that carry the active account's session as a cookie and parse a JSON
 * reply. The constructor takes the success and error listeners from a RequestConfig, sets the
 * error listener on Request by reflection, and sets a retry policy from getTimeout. Subclasses
 * supply the body and extra headers. getHeaders builds the cookie over that body and stores the
 * session key in the extras bundle, which deliverResponse later hands to the listener along with
 * the parsed ResponseData.
 */
package com.zendara.sdk.im.api.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.error.AuthException;
import com.zendara.sdk.im.request.ContentEncoding;
import com.zendara.sdk.im.request2.ResponseData;
import com.zendara.sdk.im.request2.SuccessListener;
import com.zendara.sdk.im.util.CookieUtils;
import com.zendara.sdk.im.util.DeviceInfoUtils;
import com.zendara.sdk.im.util.UserUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SessionRequest extends Request<ResponseData> {
    /**
     * Shared between getHeaders, which writes to it, and deliverResponse, which passes it on.
     */
    private Bundle extras;
    protected Context context;
    protected SuccessListener<ResponseData> listener;

    public SessionRequest(Context context, int method, String url, RequestConfig config) {
        // null is passed as the error listener here. The listener from config is set afterwards by
        // injectErrorListener.
        super(method, url, null);
        this.context = null;
        this.listener = null;
        this.extras = new Bundle();
        // Keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext();
        SuccessListener successListener = null;
        if (config != null) {
            successListener = config.getSuccessListener();
        }
        this.listener = successListener;
        if (config != null) {
            injectErrorListener(config.getErrorListener());
        }
        // getTimeout() is called from the constructor, so an override runs before the subclass's
        // own fields are initialised and must not depend on them.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(getTimeout(), 1, 1.0f));
    }

    // Sets the superclass's private error listener field through reflection.
    private void injectErrorListener(Response.ErrorListener errorListener) {
        // Only fields declared on Request itself are searched, and the first one of type Response.ErrorListener is set.
        // If none matches or access fails, nothing is set and no error is reported.
        try {
            Field[] fs = Request.class.getDeclaredFields();
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].getType() == Response.ErrorListener.class) {
                        fs[i].setAccessible(true);
                        fs[i].set(this, errorListener);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Milliseconds used as the initial timeout of the retry policy, which allows one retry with
     * backoff multiplier 1.0.
     */
    public int getTimeout() {
        return 5000;
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public String getBodyContentType() {
        // The charset follows getParamsEncoding, giving "application/x-www-form-urlencoded;
        // charset=UTF-8" by default.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /**
     * getBody and getPostBody both return getRequestBody. The body used to build the cookie
     * matches the one sent only if getRequestBody returns the same bytes on every call.
     */
    @Override
    public byte[] getBody() {
        return getRequestBody();
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        AccountInfo ai = AccountInfo.findActive(this.context);
        String sid = UserUtils.getSessionKey(ai);
        String uid = UserUtils.getCert(ai);
        String at = UserUtils.getExtraSecret(ai);
        // All three account values must be non-empty, or the request fails with AuthException
        // before any cookie is built.
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(at)) {
            throw new AuthException("Can't find nexa cookie ");
        }
        String cookie = CookieUtils.buildCookie(this.context, uid, sid, at, getBody());
        if (TextUtils.isEmpty(cookie)) {
            throw new AuthException("Compose cookie failed ");
        }
        Map<String, String> maps = new HashMap();
        getExtras().putString("status_key_session", sid);
        maps.put("Cookie", cookie);
        maps.put("X-version", DeviceInfoUtils.buildDeviceInfo());
        maps.put("User-agent", org.interlaken.common.net.g.a());
        // Subclass headers are added last, so they replace any of the standard headers with the
        // same name.
        if (getExtraHeaders() != null) {
            maps.putAll(getExtraHeaders());
        }
        return maps;
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    public String getParamsEncoding() {
        return "UTF-8";
    }

    @Override
    protected void deliverResponse(ResponseData response) {
        // Passes the same bundle that getHeaders() filled, so the extras include "status_key_session".
        notifyListener(response, getExtras());
    }

    public void notifyListener(ResponseData response, Bundle extras) {
        if (this.listener != null) {
            this.listener.onSuccess(response, extras);
        }
    }

    @Override
    protected Response<ResponseData> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        Response result;
        try {
            // Any status other than 200 is treated as an error, including other 2xx codes.
            if (response.statusCode != 200) {
                result = Response.error(new ServerError(response));
            } else if (response.data == null) {
                result = Response.error(new VolleyError("No content in response"));
            } else {
                String rawData;
                // When a Content-Encoding header is present, the body is decoded with the matching
                // ContentEncoding before it is read as text in getParamsEncoding.
                if (!(response.headers == null || TextUtils.isEmpty(response.headers.get("Content-Encoding")))) {
                    ContentEncoding ceg = ContentEncoding.getInstance(response.headers.get("Content-Encoding"));
                    rawData = new String(ceg.decode(response.data), getParamsEncoding());
                } else {
                    rawData = new String(response.data, getParamsEncoding());
                }
                // The body must be a JSON object. A JSON array or malformed text throws and is
                // caught below.
                JSONObject jsonObj = new JSONObject(rawData);
                ResponseData responseData = new ResponseData();
                responseData.body = jsonObj;
                responseData.headers = ResponseData.toHeaders(response.allHeaders);
                // A null cache entry is passed, so the response is not cached.
                result = Response.success(responseData, null);
            }
            return result;
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public abstract byte[] getRequestBody();

    public abstract Map<String, String> getExtraHeaders();
}
