// Stand-in for the maker's update library: starts the download of an update (see UpdateChecker).
package org.guru.d;

import android.content.Context;

import org.guru.b.b.a.c;
import org.guru.b_2;

public class g {
    public static void a(Context context, c info) {
        b_2.a().b.download(context, info);
    }
}
