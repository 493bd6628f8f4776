// Stand-in for the maker's common library (org.interlaken): a() is the HTTP user agent
// (UserAgentUtils.getUserAgent).
package org.interlaken.common.net;

public class g {
    public static String a() {
        return UserAgentUtils.getUserAgent();
    }
}
