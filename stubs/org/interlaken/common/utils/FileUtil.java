// Stand-in for the maker's common library (org.interlaken): opens a config file by name, the
// files-folder copy first, else the asset (same as FileUtils.openInputStream).
package org.interlaken.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public static InputStream openInputStream(Context context, String name) throws IOException {
        return FileUtils.openInputStream(context, name);
    }
}
