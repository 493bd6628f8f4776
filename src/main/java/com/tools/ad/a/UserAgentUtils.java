package com.tools.ad.a;

public class UserAgentUtils {
    /**
     * The same user agent as the app's other requests (org.interlaken.common.net.UserAgentUtils).
     */
    public static String getUserAgent() {
        return org.interlaken.common.net.UserAgentUtils.getUserAgent();
    }
}
