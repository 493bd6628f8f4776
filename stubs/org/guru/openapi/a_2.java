// Stand-in for the maker's update library: the app's event listener. Events: 801 check started,
// 802 update found, 803 no update, 804 check failed, 805 update notification shown; 1001 download
// started, 1002 download finished, 1003 download failed.
package org.guru.openapi;

import android.content.Context;

public abstract class a_2 {
    public abstract void a(Context context, int event);
}
