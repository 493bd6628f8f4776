// Stand-in for the maker's common library (org.interlaken): the key for CryptoUtils, the same
// constant as utils.KeyProvider.
package org.interlaken.common.util;

import org.interlaken.common.utils.KeyProvider;

public class CryptoKeys {
    public static String getKey() {
        return KeyProvider.getKey();
    }
}
