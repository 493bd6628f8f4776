/*
 * Loads im_global.prop through FileUtil once per process and serves key lookups from it. A failed
 * open or parse is swallowed, leaving the table empty or partly filled, so missing keys return
 * null. The host getters spread lookups across two numbered keys chosen by the clock.
 */
package com.zendara.sdk.im;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.interlaken.common.utils.FileUtil;

public class GlobalProperties {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile GlobalProperties instance;
    private final Properties properties;

    static {
        instance = null;
    }

    private GlobalProperties(Context context) {
        this.properties = new Properties();
        InputStream in = null;
        try {
            in = FileUtil.openInputStream(context, "im_global.prop");
            this.properties.load(in);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        } catch (Exception e2) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e3) {
                }
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
    }

    public static GlobalProperties getInstance(Context context) {
        if (instance == null) {
            synchronized (GlobalProperties.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls get the same object
                    // whatever context they pass.
                    instance = new GlobalProperties(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getProperty(String key) {
        return this.properties.getProperty(key);
    }

    // picks one of the numbered keys baseName1 .. baseNameN by the current time
    protected String getRandomizedProperty(String baseName, int count) {
        // Example with count 2: at 1001 ms the key is baseName plus 1001 % 2 + 1 = 2; a count of 0
        // throws ArithmeticException.
        return getProperty(new StringBuilder(String.valueOf(baseName)).append(System.currentTimeMillis() % ((long) count) + 1).toString());
    }

    public String getUserHost() {
        return getRandomizedProperty("user_host", 2);
    }

    public String getMessageHost() {
        return getRandomizedProperty("message_host", 2);
    }
}
