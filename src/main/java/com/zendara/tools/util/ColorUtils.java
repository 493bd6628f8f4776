package com.zendara.tools.util;

public class ColorUtils {

    private static final int[] COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B, 0xFF3949AB
    };

    /** A button colour picked from the text, the same colour for the same text. */
    public static int getColorFor(String text) {
        int hash = text == null ? 0 : text.hashCode();
        return COLORS[(hash & 0x7fffffff) % COLORS.length];
    }
}
