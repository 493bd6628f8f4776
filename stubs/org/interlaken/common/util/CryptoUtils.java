// Stand-in for the maker's common library (org.interlaken): the request-body codec under its
// other name; the same codec as utils.TextCodec (AES with a key-derived secret, encode = Base64).
// A server reverses it with decrypt(decode(URLDecode(body)), CryptoKeys.getKey()).
package org.interlaken.common.util;

import org.interlaken.common.utils.TextCodec;

public class CryptoUtils {
    public static String encrypt(String plain, String key) {
        return TextCodec.encrypt(plain, key);
    }

    public static String decrypt(String encrypted, String key) {
        return TextCodec.decrypt(encrypted, key);
    }

    public static String encode(String byteString) {
        return TextCodec.encode(byteString);
    }

    public static String decode(String encoded) {
        return TextCodec.decode(encoded);
    }
}
