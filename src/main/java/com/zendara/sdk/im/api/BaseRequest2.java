package com.zendara.sdk.im.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.i;
import com.android.volley.n;
import com.android.volley.q;
import com.android.volley.s;
import com.zendara.sdk.im.request.ContentEncoding;
import com.zendara.sdk.im.request2.ResponseData;
import com.zendara.sdk.im.request2.SuccessListener;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest2 extends BaseRequest<ResponseData> implements
		SuccessListener<ResponseData> {


	protected long startTimeMillis = -1;

	public BaseRequest2(Context context, int method, String url,
			SuccessListener<ResponseData> listener, n.a_2 errorListener) {
		super(context, method, url, listener, errorListener);
	}

	/**
	 * Set on the first call and kept, so later calls return that first time.
	 */
	protected long getStartTime() {
		if (startTimeMillis < 0) {
			startTimeMillis = System.currentTimeMillis();
		}
		return startTimeMillis;
	}

	@Override
	protected boolean needsSession() {
		return true;
	}

	/**
	 * A null session id makes BaseRequest build the cookie from the stored account.
	 */
	@Override
	protected String getSessionId() {
		return null;
	}

	@Override
	protected void a(ResponseData response) {
		onSuccess(response, getExtras());
	}

	@Override
	protected String getExtraSid() {
		return null;
	}

	@Override
	protected String getExtraSecret() {
		return null;
	}

	/**
	 * Every subclass follows the shared static requestEncoding unless it overrides this.
	 */
	@Override
	protected String getBodyEncoding() {
		return requestEncoding;
	}

	@Override
	protected Map<String, String> getExtraHeaders() {
		return null;
	}

	@Override
	protected n<ResponseData> a(i response) {
		n<ResponseData> result = null;
		// Only status 200 is parsed. Any other status becomes an error that wraps the whole
		// response.
		if (response.a == 200) {
			byte[] responseData = response.b;
			if (responseData == null) {
				result = n.a(new s(
						"No content in response"));
			} else {
				try {
					String contentEnc = null;
					if (response.c != null) {
						contentEnc = response.c.get("Content-Encoding");
					}
					String jsonString;
					// A Content-Encoding header means the body is decompressed before it is
					// decoded with the charset.
					if (!TextUtils.isEmpty(contentEnc)) {
						jsonString = new String(ContentEncoding
								.getInstance(response.c.get("Content-Encoding"))
								.decode(response.b), getCharset());
					} else {
						jsonString = new String(responseData, getCharset());
					}
					// The body must be a JSON object, and any decode or parse exception becomes an
					// error result.
					JSONObject result_body = new JSONObject(jsonString);
					ResponseData ret = new ResponseData();
					ret.body = result_body;
					ret.headers = response.f;
					result = n.a(ret, null);
				} catch (Exception e) {
					result = n.a(new s(e));
				}
			}
		} else {
			result = n.a(new q(response));
		}
		return result;
	}

	@Override
	public void onSuccess(ResponseData response, Bundle extras) {
		// listener may be null, and the response is then dropped.
		if (listener != null) {
			listener.onSuccess(response, extras);
		}
	}
}
