// Stand-in for the maker's update library: the app's handler of actions named by the library.
// This stand-in names none (the update info has no action).
package org.guru.openapi;

import android.content.Context;

public abstract class b {
    public abstract void a(Context context, String action);
}
