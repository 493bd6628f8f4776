// Stand-in for the maker's common library (org.interlaken): writes a stream to a file.
package org.interlaken.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    /** Copies in (left open) to file, replacing it. False on any I/O error. */
    public static boolean copyToFile(InputStream in, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            FileUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
