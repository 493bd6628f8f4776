package com.zendara.sdk.im.api.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.l;
import com.android.volley.n;
import com.android.volley.q;
import com.android.volley.s;
import com.zendara.sdk.im.api.account.Accounts.AccountInfo;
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

/**
 * Base for requests that send a form-encoded body with session cookie headers and parse a JSON
 * reply into ResponseData. Subclasses supply the body and any extra headers.
 */
public abstract class SessionRequest extends l<ResponseData> {
    private Bundle extras;
    protected Context context;
    protected SuccessListener<ResponseData> listener;

    public SessionRequest(Context context, int method, String url, RequestConfig config) {
        super(method, url, null);
        this.context = null;
        this.listener = null;
        this.extras = new Bundle();
        // Keeps the application context rather than the one passed in, so the request does not
        // hold on to the caller's context.
        this.context = context.getApplicationContext();
        SuccessListener successListener = null;
        if (config != null) {
            successListener = config.getSuccessListener();
        }
        // With no config the listener stays null and notifyListener does nothing.
        this.listener = successListener;
        if (config != null) {
            injectRetryPolicy(config.getErrorListener());
        }
        // getTimeoutMs() is called from the constructor, so an override runs before the subclass's
        // own fields are initialised and must not depend on them.
        a(new com.android.volley.d(getTimeoutMs(), 1, 1.0f));
    }

    // Sets the superclass's private error listener field through reflection.
    private void injectRetryPolicy(n.a_2 oriPolicy) {
        // Only fields declared on l itself are searched, and the first one of type n.a_2 is set.
        // If none matches or access fails, nothing is set and no error is reported.
        try {
            Field[] fs = l.class.getDeclaredFields();
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].getType() == n.a_2.class) {
                        fs[i].setAccessible(true);
                        fs[i].set(this, oriPolicy);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public int getTimeoutMs() {
        return 5000;
    }

    @Override
    public String k() {
        return o();
    }

    @Override
    public String o() {
        return "application/x-www-form-urlencoded; charset=" + n();
    }

    @Override
    public byte[] p() {
        return getRequestBody();
    }

    @Override
    public Map<String, String> h() throws com.android.volley.a_2 {
        AccountInfo ai = AccountInfo.loadCurrent(this.context);
        String sid = UserUtils.getSessionId(ai);
        String uid = UserUtils.getUserId(ai);
        String at = UserUtils.getAuthToken(ai);
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(at)) {
            throw new AuthException("Can't find nexa cookie ");
        }
        // The cookie is also built from the request body, so getRequestBody() runs here as well as
        // when the body is sent.
        String cookie = CookieUtils.buildCookie(this.context, uid, sid, at, p());
        if (TextUtils.isEmpty(cookie)) {
            throw new AuthException("Compose cookie failed ");
        }
        Map<String, String> maps = new HashMap();
        // Stored before the headers are returned so that the success listener later receives the
        // session id in the extras.
        getExtras().putString("status_key_session", sid);
        maps.put("Cookie", cookie);
        maps.put("X-version", DeviceInfoUtils.buildDeviceInfo());
        maps.put("User-agent", org.interlaken.common.net.g.a());
        // Added last, so a subclass header with the same key replaces one set above.
        if (getExtraHeaders() != null) {
            maps.putAll(getExtraHeaders());
        }
        return maps;
    }

    @Override
    public byte[] l() {
        return p();
    }

    public String getParamsEncoding() {
        return "UTF-8";
    }

    @Override
    protected void a(ResponseData response) {
        // Passes the same bundle that h() filled, so the extras include "status_key_session".
        notifyListener(response, getExtras());
    }

    public void notifyListener(ResponseData response, Bundle extras) {
        if (this.listener != null) {
            this.listener.onSuccess(response, extras);
        }
    }

    @Override
    protected n<ResponseData> a(com.android.volley.i response) {
        n result;
        try {
            // Any status other than 200, including other 2xx codes, becomes an error.
            if (response.a != 200) {
                result = n.a(new q(response));
            } else if (response.b == null) {
                result = n.a(new s("No content in response"));
            } else {
                String rawData;
                // A compressed reply is decoded first and then turned into text with
                // getParamsEncoding().
                if (!(response.c == null || TextUtils.isEmpty(response.c.get("Content-Encoding")))) {
                    ContentEncoding ceg = ContentEncoding.getInstance(response.c.get("Content-Encoding"));
                    rawData = new String(ceg.decode(response.b), getParamsEncoding());
                } else {
                    rawData = new String(response.b, getParamsEncoding());
                }
                JSONObject jsonObj = new JSONObject(rawData);
                ResponseData responseData = new ResponseData();
                responseData.body = jsonObj;
                responseData.headers = response.f;
                result = n.a(responseData, null);
            }
            return result;
        } catch (Exception e) {
            return n.a(new s(e));
        }
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public abstract byte[] getRequestBody();

    public abstract Map<String, String> getExtraHeaders();
}
