/*
 * Loads a properties file into props once, at construction, and answers string and integer lookups
 * from it. A failure while opening or parsing is swallowed and leaves props empty or partly
 * filled. The getters then return null or the caller's default.
 */
package com.lanvavik.launcher.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.interlaken.common.utils.FileUtils;
import org.interlaken.common.utils.IoUtils;

public class ConfigReader {
    protected final Properties props = new Properties();

    protected ConfigReader(Context context, String fileName) {
        loadProperties(context, fileName);
    }

    private void loadProperties(Context context, String fileName, String charset) {
        InputStream is = null;
        try {
            is = FileUtils.openInputStream(context, fileName);
            // Without a charset, Properties.load reads the stream as ISO 8859-1; otherwise the
            // reader decodes it with the named charset.
            if (TextUtils.isEmpty(charset)) {
                props.load(is);
            } else {
                props.load(new InputStreamReader(is, charset));
            }

        } catch (Exception e) {
            // Ignore it
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    private void loadProperties(Context context, String fileName) {
        loadProperties(context, fileName, null);
    }

    public String getString(String key) {
        return props.getProperty(key) ;
    }

    public int getInt(String key, int defaultVal) {
        try {
            // A missing key parses the default's own text. A non-numeric or overflowing value
            // throws and falls back to defaultVal, so "7s" gives the default.
            return Integer.parseInt(props.getProperty(key, String.valueOf(defaultVal)));
        } catch (Exception e) {
            // Ignore it
        }
        return defaultVal;
    }

}
