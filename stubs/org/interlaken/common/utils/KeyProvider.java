// Stand-in for the maker's common library (org.interlaken): the key for TextCodec. An ordinary
// constant of this stand-in, shared with util.CryptoKeys.
package org.interlaken.common.utils;

public class KeyProvider {
    public static final String KEY = "local-stand-in-codec-key";

    public static String getKey() {
        return KEY;
    }
}
