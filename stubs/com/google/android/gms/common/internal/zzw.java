// Stand-in for Google Play services' internal Objects helper.
package com.google.android.gms.common.internal;

import java.util.Arrays;

public final class zzw {
    public static int hashCode(Object... objects) {
        return Arrays.hashCode(objects);
    }
}
