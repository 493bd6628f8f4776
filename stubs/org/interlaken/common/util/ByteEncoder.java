// Stand-in for the maker's common library (org.interlaken): bytes to text as standard Base64 on
// one line.
package org.interlaken.common.util;

import java.util.Base64;

public class ByteEncoder {
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
