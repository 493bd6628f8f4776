// Stand-in for the maker's common library (org.interlaken): system service look-up.
package org.interlaken.common.utils;

import android.content.Context;

public class SystemServices {
    public static Object getService(Context context, String name) {
        return context.getSystemService(name);
    }
}
