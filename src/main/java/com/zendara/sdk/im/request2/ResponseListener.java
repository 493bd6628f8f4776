/*
 * One callback per finished request: the error on failure, or body, headers and extras.
 */
package com.zendara.sdk.im.request2;

import android.os.Bundle;

import com.android.volley.VolleyError;

import org.apache.http.Header;
import org.json.JSONObject;

public interface ResponseListener {
	void onResponse(boolean success, VolleyError error, JSONObject response, Header[] headers, Bundle extras);
}
