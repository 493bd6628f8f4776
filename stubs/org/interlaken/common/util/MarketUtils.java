// Stand-in for the maker's common library (org.interlaken): opens an app's store page.
package org.interlaken.common.util;

import android.content.Context;

import org.interlaken.common.c.l;

public class MarketUtils {
    /** preferPlayStore: hand the page to the Play Store app when it is installed. */
    public static boolean openAppPage(Context context, String pkg, boolean preferPlayStore) {
        return l.a(context, pkg, preferPlayStore, null);
    }
}
