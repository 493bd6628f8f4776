/*
 * Reads system properties by running getprop, and at class load sets two flags that are true when
 * the matching property is non-empty.
 */
package com.zendara.tools.wallpaper;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.interlaken.common.c.l;

public class RomUtils {
    private static boolean hasEmui;
    private static boolean hasMiui;

    static {
        String emuiVersion = getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(emuiVersion)) {
            hasEmui = true;
        } else {
            hasEmui = false;
        }

        String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(miuiVersion)) {
            hasMiui = true;
        } else {
            hasMiui = false;
        }
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Each call starts one external process and returns its first output line. That line
            // is empty for an unset property, and null if the process prints nothing.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            return line;
        } catch (IOException ex) {
            // An IOException while starting or reading the process yields null, which the static
            // block treats the same as an empty value.
            return null;
        } finally {
            l.a(input);
        }
    }

    public static final boolean isEmui() {
        return hasEmui;
    }

    public static final boolean isMiui() {
        return hasMiui;
    }
}
