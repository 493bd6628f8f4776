/*
 * Builds an app and device description from ImSdk's config, the default locale and Build fields.
 * The result is URL-encoded "key=value;" pairs, filtered to printable ASCII. Because a HashMap
 * holds the pairs, their order is not fixed. Entries whose value is null are left out.
 */
package com.zendara.sdk.im.util;

import android.os.Build;

import com.zendara.sdk.im.ImSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfoUtils {

	public static String buildDeviceInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("app_id", ImSdk.getConfig().getAppId());
		map.put("app_version", ImSdk.getConfig().getAppVersion());
		map.put("client_type", String.valueOf(ImSdk.getConfig().getClientType()));
		map.put("mcc", ImSdk.getConfig().getMcc());

		// With no default locale, lang is simply absent; otherwise it is the locale's string form,
		// such as "en_US".
		if (Locale.getDefault() != null) {
			map.put("lang", Locale.getDefault().toString());
		}
		map.put("app_code", String.valueOf(ImSdk.getConfig().getAppCode()));
		map.put("manufacturer", Build.MANUFACTURER);
		map.put("model", Build.MODEL);
		map.put("os", String.valueOf(Build.VERSION.SDK_INT));
		// sdk_version is always the string "1".
		map.put("sdk_version", String.valueOf(1));
		
		final char lowest = '\u0020';
		final char highest = '\u007E';

		// URLEncoder turns spaces into '+', so app_id "a b" becomes "app_id=a+b;". Every pair ends
		// with ';', including the last.
		String params = encodeParams(map, "UTF-8");
		if(params != null) {
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i < params.length(); i++) {
				char ch = params.charAt(i);
				if (ch >= lowest && ch <= highest) { // ignore non-printable/non-ascii characters
				            builder.append(ch);
				}
			}
			params = builder.toString();
		}
		return params;
	}
	
	/**
	 * The RuntimeException can occur only for an unsupported charset name; UTF-8, used here, is
	 * required on every Java platform.
	 */
	private static String encodeParams(Map<String, String> params, String paramsEncoding) {
	    StringBuilder encodedParams = new StringBuilder();
	    try {
	        for (Map.Entry<String, String> entry : params.entrySet()) {
	        	if(entry.getValue() == null) {
	        		continue;
	        	}
	            encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
	            encodedParams.append('=');
	            encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
	            encodedParams.append(';');
	        }
	        return encodedParams.toString();
	    } catch (UnsupportedEncodingException uee) {
	        throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
	    }
	}

}
