// Stand-in for the maker's common library (org.interlaken): the platform's HTTP user agent.
package org.interlaken.common.net;

import android.os.Build;
import android.text.TextUtils;

public class UserAgentUtils {
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }
}
