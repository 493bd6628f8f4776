package com.tools.ad.a;

import android.os.Build;
import android.text.TextUtils;

public class UserAgentUtils {
    /**
     * The platform's HTTP user agent, or one in its form built from the OS release and model.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }
}
