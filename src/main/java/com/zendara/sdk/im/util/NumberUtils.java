/*
 * True only when the token parses as a long, so null, "", "1.5" and numbers beyond the long range
 * give false.
 */
package com.zendara.sdk.im.util;

public class NumberUtils {
	public static boolean isNumeric(String token) {
		boolean result = false;
		try {
			Long.parseLong(token);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
}
