// Stand-in for the maker's common library (org.interlaken): the library's own settings, read as
// Java properties from "interlaken.prop" (files-folder copy first, else the asset; see
// FileUtils.openInputStream). A missing file or key gives the default.
package org.interlaken.common.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class ConfigUtils {
    public static final String FILE_NAME = "interlaken.prop";

    public static String getString(Context context, String key, String def) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = FileUtils.openInputStream(context, FILE_NAME);
            props.load(in);
        } catch (Exception e) {
            return def;
        } finally {
            IoUtils.closeQuietly(in);
        }
        return props.getProperty(key, def);
    }
}
