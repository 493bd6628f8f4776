package com.renvaza.credit.sdk.request;

import com.android.volley.i;
import com.android.volley.l;
import com.android.volley.n;
import com.android.volley.q;
import com.android.volley.s;
import com.zendara.sdk.im.request2.ResponseData;
import com.zendara.tools.util.UrlUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest extends l<ResponseData> {
    private n.b<ResponseData> listener = null;

    public abstract Map<String, String> getHeaderParams();

    protected abstract Map<String, String> getBodyParams() throws com.android.volley.a_2;

    public ApiRequest(String url, n.b<ResponseData> listener, n.a_2 errorListener) {
        super(1, url, errorListener);
        this.listener = listener;
        // getTimeoutMs is called from the constructor, so an override must not depend on subclass
        // fields, which are not yet set.
        a(new com.android.volley.d(getTimeoutMs(), 1, 1.0f));
    }

    @Override
    protected void a(ResponseData response) {
        // A null listener drops the response silently.
        if (this.listener != null) {
            this.listener.a(response);
        }
    }

    public int getTimeoutMs() {
        return 5000;
    }

    @Override
    protected n<ResponseData> a(i response) {
        // Any status other than 200, including other 2xx codes, becomes an error.
        if (response.a != 200) {
            return n.a(new q(response));
        }
        byte[] data = response.b;
        try {
            // Decoded with the platform default charset. The body must be a JSON object; arrays or
            // non-JSON go to the error path.
            JSONObject jsonObj = new JSONObject(new String(data));
            ResponseData resp = new ResponseData();
            resp.body = jsonObj;
            resp.headers = response.f;
            return n.a(resp, null);
        } catch (Exception e) {
            return n.a(new s(e));
        }
    }

    @Override
    protected Map<String, String> m() throws com.android.volley.a_2 {
        return getBodyParams();
    }

    @Override
    public Map<String, String> h() throws com.android.volley.a_2 {
        return getHeaderParams();
    }

    // The form body is sent encrypted; null when it can't be encoded.
    @Override
    public byte[] p() throws com.android.volley.a_2 {
        byte[] body = super.p();
        if (body != null) {
            try {
                // The form bytes are decoded with the charset named by n() before encryption.
                String encodeAndEncryptData = UrlUtils.encryptAndEncode(new String(body, n()));
                if (encodeAndEncryptData != null) {
                    return encodeAndEncryptData.getBytes("UTF-8");
                }
            } catch (Exception e) {
            }
        }
        // Also null when the parent produced no body, so the request carries none.
        return null;
    }

    @Override
    public String o() {
        // Matches the encrypted payload rather than form encoding.
        return "application/octet-stream";
    }
}
