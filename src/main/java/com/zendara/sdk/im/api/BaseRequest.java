/*
 * Abstract Volley request that builds the shared headers and body for the SDK's HTTP calls.
 * Subclasses supply, through abstract hooks, whether a session is needed, credentials, the raw
 * body, the body encoding and any extra headers. getHeaders signs a cookie either from the active
 * account record or from a session and secret the subclass returns. It records which session it
 * used in a per-request Bundle that later stages read. Caching is off, and the retry policy is
 * fixed at construction from getTimeout.
 */
package com.zendara.sdk.im.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.request.ContentEncoding;
import com.zendara.sdk.im.error.ApusException;
import com.zendara.sdk.im.error.CertException;
import com.zendara.sdk.im.request2.SuccessListener;
import com.zendara.sdk.im.util.CookieUtils;
import com.zendara.sdk.im.util.DeviceInfoUtils;
import com.zendara.sdk.im.util.UserUtils;

import org.interlaken.common.net.UserAgentUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <pre>
 * 1. adds the session cookie when a session is needed;
 * 2. sends the User-Agent and X-version headers;
 * 3. encodes the body when a body encoding is set;
 * </pre>
 */
public abstract class BaseRequest<T> extends Request<T> {

    private final static String contentType = String.format(Locale.US,
            "application/json; charset=%s", "UTF-8");

    /**
     * Static and shared by every request; BaseRequest2 returns it as its body encoding, so one
     * assignment changes compression for every such request whose body is read afterwards, and
     * null sends bodies uncompressed.
     */
    public static String requestEncoding = null;

    protected Context context = null;
    protected SuccessListener<T> listener = null;

    /**
     * One Bundle per request; getHeaders writes the session key and the obsolete-cookie flag into
     * it, and BaseRequest2 hands it to the success listener.
     */
    private Bundle extras = new Bundle();

    /**
     * context must be non-null. The retry policy allows one retry with backoff multiplier 1.0:
     * with the default 5000 ms the first attempt waits 5000 ms and the retry 10000 ms.
     */
    public BaseRequest(Context context, int method, String url,
                       SuccessListener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setShouldCache(false);
        this.context = context.getApplicationContext();
        this.listener = listener;
        // getTimeout() runs inside this constructor, so an override runs before the subclass's
        // field initializers.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(getTimeout(), 1, 1.0F));
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.NORMAL;
    }

    /**
     * Per-attempt timeout in milliseconds, used as the initial timeout of the retry policy.
     */
    public int getTimeout() {
        return 5000;
    }

    /**
     * getPostBodyContentType() delegates to getBodyContentType(), so overriding the latter changes both.
     */
    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getBody() {

        byte[] b;
        // Compression applies only when a non-empty encoding name is returned; ContentEncoding
        // picks the codec by that name, "gzip" or "deflate", ignoring case.
        if (!TextUtils.isEmpty(getBodyEncoding())) {
            ContentEncoding encoding = ContentEncoding
                    .getInstance(getBodyEncoding());
            b = encoding.encode(getRawBody());
        } else {
            b = getRawBody();
        }
        return b;
    }

    /**
     * Uncompressed body; getHeaders signs the account-based cookie over these bytes.
     */
    public byte[] getBodyBytes() {
        return getRawBody();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    public String getCharset() {
        return "UTF-8";
    }

    protected abstract boolean needsSession();

    /**
     * Returning null selects the active account's credentials; a non-null value selects the
     * caller-supplied branch, which also needs getExtraSid and getExtraSecret to be non-null or
     * the call throws CertException.
     */
    protected abstract String getSessionId();

    protected abstract String getExtraSid();

    protected abstract String getExtraSecret();

    /**
     * Null or empty sends the raw body and omits both encoding headers.
     */
    protected abstract String getBodyEncoding();

    /**
     * Merged last, so an entry here replaces a header of the same name set above, such as
     * User-Agent.
     */
    protected abstract Map<String, String> getExtraHeaders();

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if (needsSession()) {
            String cookieVal = null;
            String tSession = getSessionId();
            if (tSession == null) {
                // All three values must be non-empty; if any one is missing the call throws before
                // any header is put.
                AccountInfo info = AccountInfo.findActive(context);
                String oldVersionSid = UserUtils.getSessionKey(info);
                String extraSid = UserUtils.getCert(info);
                String extraSecret = UserUtils.getExtraSecret(info);
                if (TextUtils.isEmpty(oldVersionSid)
                        || TextUtils.isEmpty(extraSid)
                        || TextUtils.isEmpty(extraSecret)) {
                    throw new ApusException("Can't find apus cookie ");
                }
                cookieVal = CookieUtils.buildCookie(context, extraSid,
                        oldVersionSid, extraSecret, getBodyBytes());
                if (TextUtils.isEmpty(cookieVal)) {
                    throw new ApusException("Compose cookie failed ");
                }
                // Records the session key that signed the cookie, so the listener receiving
                // getExtras() can see which one was used.
                getExtras().putString("status_key_session",
                        oldVersionSid);
                headers.put("Cookie", cookieVal);
            } else {
                if (getExtraSid() == null || getExtraSecret() == null) {
                    throw new CertException(
                            "Can't find extra sid for obsolete cookie");
                }
                // In this branch the cookie is built over the encoded body from getBody(), not the raw
                // body.
                cookieVal = CookieUtils.buildCookie(context, getExtraSid(),
                        tSession, getExtraSecret(), getBody());
                if (TextUtils.isEmpty(cookieVal)) {
                    throw new ApusException("Compose cookie failed ");
                }
                getExtras().putString("status_key_session", tSession);
                headers.put("Cookie", cookieVal);
                getExtras().putBoolean(
                        "status_key_use_obsolete_cookie", true);
            }
            headers.put("X-version", DeviceInfoUtils.buildDeviceInfo());
            headers.put("User-Agent", UserAgentUtils.getUserAgent());
        } else {
            headers.put("User-Agent", UserAgentUtils.getUserAgent());
            headers.put("X-version", DeviceInfoUtils.buildDeviceInfo());
        }
        if (!TextUtils.isEmpty(getBodyEncoding())) {
            // Advertises both supported codecs for the response; BaseRequest2 decodes whichever
            // one the server names.
            headers.put("Accept-Encoding",
                    ContentEncoding.getSupportedEncodings());
            headers.put("Content-Encoding", "gzip");
        }
        if (getExtraHeaders() != null) {
            headers.putAll(getExtraHeaders());
        }
        return headers;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * May return null; FormRequest does so when it has no parameters.
     */
    public abstract byte[] getRawBody();
}
