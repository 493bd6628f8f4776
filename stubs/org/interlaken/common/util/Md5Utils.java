// Stand-in for the maker's common library (org.interlaken): MD5 of a string (UTF-8) as lower-case
// hex (c.d).
package org.interlaken.common.util;

import java.nio.charset.StandardCharsets;

import org.interlaken.common.c.d;

public class Md5Utils {
    /** Null for a null input or when MD5 is unavailable. */
    public static String md5(String text) {
        return text == null ? null : d.a(text.getBytes(StandardCharsets.UTF_8));
    }
}
