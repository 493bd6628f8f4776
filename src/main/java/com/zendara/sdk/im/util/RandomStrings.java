/*
 * Returns len characters, each picked by java.util.Random from 26 lowercase letters, 26 uppercase
 * letters and 10 digits; a len of zero or less yields "".
 */
package com.zendara.sdk.im.util;

import java.util.Random;

public class RandomStrings {
	public static String generate(int len) {
		String result = null;
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		String strSource = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		for (int i = 0; i < len; i++) {
			sb.append(strSource.charAt(random.nextInt(strSource.length())));
		}
		result = sb.toString();
		return result;
	}
}
