package com.tools.ad.b;

import org.interlaken.common.utils.Md5Utils;

public class BytesEncoder {
    /**
     * Lower-case hex, two digits a byte.
     */
    public static String encode(byte[] bytes) {
        return Md5Utils.toHex(bytes);
    }
}
