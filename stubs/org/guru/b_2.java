// Stand-in for the maker's update library: its entry point. a(config) sets it up, a() is the
// library, a(operator) registers the app's operator (which starts an automatic check), and field b
// checks for updates and tells the registered listeners.
package org.guru;

import org.guru.openapi.AbstractGuruLibOperator;
import org.guru.openapi.UpdateChecker;

public class b_2 {
    private static a_2 config;
    private static b_2 instance;

    public final UpdateChecker b = new UpdateChecker();

    public static synchronized void a(a_2 cfg) {
        config = cfg;
    }

    public static synchronized a_2 config() {
        return config;
    }

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public void a(AbstractGuruLibOperator operator) {
        b.setOperator(operator);
    }
}
