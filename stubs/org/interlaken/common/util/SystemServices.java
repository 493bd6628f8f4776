// Stand-in for the maker's common library (org.interlaken): system service look-up.
package org.interlaken.common.util;

import android.content.Context;

public class SystemServices {
    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }
}
