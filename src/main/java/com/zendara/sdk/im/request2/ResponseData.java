package com.zendara.sdk.im.request2;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.util.List;

/**
 * JSON body and HTTP headers of one response, held in public mutable fields.
 */
public class ResponseData {
	public JSONObject body;
	public Header[] headers;

	/** Every header of a Volley response, several Set-Cookie included, as the header array kept here. */
	public static Header[] toHeaders(List<com.android.volley.Header> all) {
		if (all == null) {
			return null;
		}
		Header[] result = new Header[all.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new BasicHeader(all.get(i).getName(), all.get(i).getValue());
		}
		return result;
	}
}
