/*
 * Encrypts a URL with the key from CryptoKeys, encodes the result with CryptoUtils and then
 * percent-encodes it as UTF-8; returns null if UTF-8 encoding is unavailable.
 */
package com.zendara.tools.util;

import org.interlaken.common.util.CryptoKeys;
import org.interlaken.common.util.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    public static String encryptAndEncode(String url) {
        String encode = CryptoUtils.encode(CryptoUtils.encrypt(url, CryptoKeys.getKey()));
        try {
            encode = URLEncoder.encode(encode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encode = null;
        }
        return encode;
    }
}
