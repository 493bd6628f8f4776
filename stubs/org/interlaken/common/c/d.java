// Stand-in for the maker's common library (org.interlaken): a digest string of bytes (MD5,
// lower-case hex).
package org.interlaken.common.c;

import java.security.MessageDigest;

import org.interlaken.common.utils.Md5Utils;

public class d {
    /** Null when MD5 is unavailable. */
    public static String a(byte[] data) {
        try {
            return Md5Utils.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return null;
        }
    }
}
