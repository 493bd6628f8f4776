/*
 * Holds a shared NumberFormat for the default locale, limited to two fraction digits, and an
 * availability check that returns true for any context.
 */
package com.zendara.tools.wallpaper;

import android.content.Context;

import java.text.NumberFormat;

/**
 * 工具类
 */
public class FormatUtils {
    /**
     * 格式化数字，保留两位小数
     */
    public static NumberFormat formatter = NumberFormat.getInstance();
    static {
        formatter.setMaximumFractionDigits(2);
    }

    public static boolean isAvailable(final Context context) {
        return true;
    }
}
