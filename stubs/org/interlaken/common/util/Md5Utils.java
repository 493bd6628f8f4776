// Stand-in for the maker's common library (org.interlaken): MD5 of a string (UTF-8) as lower-case
// hex.
package org.interlaken.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {
    /** Null for a null input or when MD5 is unavailable. */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return org.interlaken.common.utils.Md5Utils.toHex(digest);
        } catch (Exception e) {
            return null;
        }
    }
}
