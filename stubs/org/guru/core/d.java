// Stand-in for the maker's update library: a listener of update checks.
package org.guru.core;

import org.guru.b.b.a.c;

public interface d {
    /** After every answered check, with its update info. */
    void a(c info);

    /** When the info offers an update; showNow is true when the user asked for the check. */
    void a(c info, boolean showNow);
}
