// Stand-in for the Facebook SDK: the exception a failed login (authorization) reports.
package com.facebook;

public class f extends FacebookException {
    public f(String message) {
        super(message);
    }
}
