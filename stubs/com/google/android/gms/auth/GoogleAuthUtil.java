// Stand-in for Google Play services auth: there is no sign-in service. getToken hands back a
// generated token, kept per account and scope until it is cleared, as the real token cache does.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final Map<String, String> tokens = new HashMap<String, String>();

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || scope == null) {
            throw new GoogleAuthException("BadUsername");
        }
        synchronized (tokens) {
            String key = accountName + "\n" + scope;
            String token = tokens.get(key);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(key, token);
            }
            return token;
        }
    }

    /** Clears a token from the cache, so that the next getToken hands out a new one. */
    public static void a(Context context, String token) {
        synchronized (tokens) {
            tokens.values().remove(token);
        }
    }
}
