package com.zendara.fw.util;

/**
 * Bit-set helpers for int flag fields.
 */
public class BitFlags {
    /** True when every bit of flag is set in value. */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }
}
