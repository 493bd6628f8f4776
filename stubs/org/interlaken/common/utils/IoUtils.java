// Stand-in for the maker's common library (org.interlaken): closes a stream, ignoring null and
// errors.
package org.interlaken.common.utils;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
