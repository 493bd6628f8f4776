// Stand-in for the maker's update library: the kind of request (config files) a request handler
// (org.guru.openapi.c) is made for. This stand-in sends no such request.
package org.guru.a;

public class b {
}
