// Stand-in for the maker's update library: the app's operator. It gives the upgrade URL (c()) and
// the notification settings; a() and b() are called before and after each check; d() runs when the
// operator is registered and schedules the automatic checks.
package org.guru.openapi;

import android.content.Context;

public abstract class AbstractGuruLibOperator {
    protected final Context b_3;
    final org.guru.b.b.a.b notification;

    public AbstractGuruLibOperator(Context context, c requestHandler, org.guru.b.b.a.b.a_2 config) {
        b_3 = context.getApplicationContext();
        notification = config.a();
    }

    protected abstract void a();

    protected abstract void b();

    /** The upgrade URL, asked on every check. */
    protected abstract String c();

    protected void d() {
        org.guru.b_2.a().b.scheduleDaily();
    }
}
