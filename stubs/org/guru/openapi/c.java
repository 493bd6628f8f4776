// Stand-in for the maker's update library: the app's handler of config-file requests (of the kind
// given to the constructor); a(String) is told the name of a config file the library replaced.
// This stand-in replaces none.
package org.guru.openapi;

public abstract class c {
    public c(Class<?> requestType) {
    }

    protected abstract void a(String fileName);
}
