/*
 * Holds two mutable flags that start false and two byte-array constants; the array references are
 * final, but their elements can still be written.
 */
package com.tools.ad;

public final class ByteConstants {
    public static boolean enabled = false;
    public static boolean verbose = false;

    public static final byte[] referrerKey = new byte[] { 99, 111, 109, 46, 97, 110, 100, 114, 111, 105, 100, 46, 118, 101, 110, 100, 105, 110, 103, 46, 73, 78, 83, 84, 65, 76, 76, 95, 82, 69, 70, 69, 82, 82, 69, 82 };
    public static final byte[] referrerValue = new byte[] { 114, 101, 102, 101, 114, 114, 101, 114};

}
