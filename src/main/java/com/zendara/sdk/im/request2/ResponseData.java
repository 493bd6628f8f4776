package com.zendara.sdk.im.request2;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * JSON body and HTTP headers of one response, held in public mutable fields.
 */
public class ResponseData {
	public JSONObject body;
	public Header[] headers;
}
