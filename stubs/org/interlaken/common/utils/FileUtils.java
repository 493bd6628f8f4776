// Stand-in for the maker's common library (org.interlaken): file helpers. A config file is opened
// from the app's files folder when a copy is there, otherwise from the asset of that name.
package org.interlaken.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static InputStream openInputStream(Context context, String name) throws IOException {
        File local = new File(context.getFilesDir(), name);
        if (local.isFile()) {
            return new FileInputStream(local);
        }
        return context.getAssets().open(name);
    }

    /** Copies until the end of in; neither stream is closed. Returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
