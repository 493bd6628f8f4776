/*
 * Builds and checks the psu cookies. extractAuthCookies collects psu and pms from Set-Cookie
 * headers and RSA-decrypts pms with the server key. It accepts them only when verifyToken finds
 * md5 of the decoded psu and a numeric server time, and the result holds decoded psu, pms and
 * servertime. buildCookie goes the other way, packing a CRC of imei and imsi plus md5(psu) into an
 * RSA-encrypted pmc for an outgoing cookie.
 */
package com.zendara.sdk.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.interlaken.common.util.Md5Utils;

public class CookieUtils {
	/**
	 * Splits on ';' then '=' and keeps only pieces with exactly one '='. For "a=1; b=2" the second
	 * key is " b" with its space, and "c=x=y" or "a=" is dropped; empty input gives an empty map.
	 */
	public static Map<String, String> parseCookie(String cookie) {
		if(TextUtils.isEmpty(cookie)) {
			return Collections.emptyMap();
		}
		Map<String, String> map = null;
		try {
			String[] fields = cookie.split(";");
			map = new HashMap<String, String>();
			for (int i = 0; i < fields.length; i++) {
				String field = fields[i];
				if (!TextUtils.isEmpty(field)) {
					String[] kv = field.split("=");
					if (kv != null && kv.length == 2) {
						map.put(kv[0], kv[1]);
					}
				}
			}
		} catch (Exception e) {
			map = Collections.emptyMap();
		}
		return map;
	}

	public static Map<String, String> extractAuthCookies(Header[] headers,
			String key) {
		Map<String, String> output = new HashMap<String, String>();

		if (headers != null) {
			Map<String, String> cookieMap = null;
			// Later headers overwrite earlier values, so if psu comes in two Set-Cookie headers
			// the last non-empty one wins.
			for (int i = 0; i < headers.length; i++) {
				Header header = headers[i];
				if (header != null && "Set-Cookie".equalsIgnoreCase(header.getName())) {
					String cookie = header.getValue();
					if (!TextUtils.isEmpty(cookie)) {
						cookieMap = CookieUtils.parseCookie(cookie);
						String psu = cookieMap.get("psu");
						String pms = cookieMap.get("pms");
						if (!TextUtils.isEmpty(psu)) {
							output.put("psu", psu);
						}
						if (!TextUtils.isEmpty(pms)) {
							output.put("pms", pms);
						}
					}
				}
			}
		}
		String psu = output.get("psu");
		String pms = output.get("pms");
		// Both cookies must be present; otherwise the method returns null rather than a partial
		// map.
		if (output.get("psu") != null && output.get("pms") != null) {
			String psuVal = null;
			try {
				psuVal = URLDecoder.decode(pms, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			// pms carries an RSA-encrypted "md5(psu)|servertime" token
			psuVal = RsaUtils.decrypt(psuVal, key);
			if (psuVal != null) {
				String[] verified = verifyToken(psuVal, psu);
				if (verified == null) {
					output = null;
				} else {
					output.put("servertime", verified[1]);
					output.put("psu", verified[0]);
				}
			} else {
				output = null;
			}
		} else {
			output = null;
		}

		return output;
	}

	/**
	 * Needs at least two '|' fields, where the first equals md5 of the URL-decoded psu and the
	 * second is all digits. For example, "H|12345" with H matching yields {psu, "12345"}, while
	 * "H|12a" or a mismatched H yields null.
	 */
	private static String[] verifyToken(String decrypted, String rawPsu) {
		String[] values = decrypted.split("\\|");
		String[] result = null;
		if (values != null && values.length >= 2) {
			String md5 = values[0];
			String serverTime = values[1];
			String psu = null;
			try {
				psu = URLDecoder.decode(rawPsu, "utf-8");
			} catch (Exception e) {
				return result;
			}
			if (!TextUtils.isEmpty(psu)) {
				if (md5.equals(Md5Utils.md5(psu))
						&& TextUtils.isDigitsOnly(serverTime)) {
					result = new String[] { psu, serverTime };
				}
			}
		}
		return result;
	}

	public static String buildCookie(Context context, String key, String psu,
			String imsi, byte[] imei) throws AuthFailureError {
		String output = null;
		if (TextUtils.isEmpty(psu) || TextUtils.isEmpty(imsi)) {
			return output;
		}
		// A checksum of -1 is Crc32Utils' failure signal. An empty psu or imsi has already
		// returned null, without throwing.
		long crc1 = Crc32Utils.checksum(imei);
		if (crc1 < 0) {
			throw new AuthFailureError("Unable to caculate crc32 checksum");
		}
		String md5 = Md5Utils.md5(psu);
		if (md5 == null) {
			throw new AuthFailureError("Calculate md5 failed");
		}
		long crc2 = Crc32Utils.checksum(imsi.getBytes());
		if (crc2 < 0) {
			throw new AuthFailureError("Unable to caculate crc32 checksum");
		}
		// Both CRCs lie in 0..2^32-1, so the XOR does too; crc1 5 and crc2 3 give "1|6|" followed
		// by the md5.
		String pmc = "1|" + (crc1 ^ crc2) + "|" + md5;
		// encrypt returns null on any failure, which leaves output null.
		pmc = RsaUtils.encrypt(pmc, key);

		if (pmc != null) {
			String psuVal = null;
			try {
				psuVal = URLEncoder.encode(psu, "utf-8");
				pmc = URLEncoder.encode(pmc, "utf-8");
			} catch (UnsupportedEncodingException e) {
				return output;
			}
			if (!TextUtils.isEmpty(psuVal) && !TextUtils.isEmpty(pmc)) {
				// URL-encoding turns any ';' or '=' inside the values into %3B or %3D, so they
				// cannot break the "psu=...;pmc=..." layout.
				output = "psu=" + psuVal + ";pmc=" + pmc;
			} else {
				output = null;
			}
		}
		return output;
	}
}
