// Stand-in for the maker's common library (org.interlaken): opens a config file by name, the
// files-folder copy first, else the asset (as utils.FileUtils.openInputStream).
package org.interlaken.common.c;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.interlaken.common.utils.FileUtils;

public class f {
    public static InputStream a(Context context, String name) throws IOException {
        return FileUtils.openInputStream(context, name);
    }
}
