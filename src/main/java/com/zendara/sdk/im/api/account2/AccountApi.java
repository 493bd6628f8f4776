/*
 * Wraps a login request so that its result reaches the caller as a parsed account. registerAccount
 * hands the parameters and a callback to a ChatRequestSender, and the callback's onResult turns a
 * successful response into an AccountInfo. The two callback types differ only in their base class
 * and in the last argument given to AccountInfo.fromJson (2 or 3). On code 0 the callback copies
 * the "cr" extra into the account's random field and fills in its sid before it calls
 * onAccountResult. A parse failure goes to onError instead, and any non-zero code reaches
 * onAccountResult with a null account.
 */
package com.zendara.sdk.im.api.account2;

import android.content.Context;
import android.os.Bundle;

import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.callback.headers.ExtendedHeadersCallback;
import com.zendara.sdk.im.callback.headers.HeadersCallback;
import com.zendara.sdk.im.error.ParseException;
import com.zendara.sdk.im.request.ChatRequestSender;

import java.util.Map;

import org.json.JSONObject;

public class AccountApi {
    private Context context;
    private ChatRequestSender accountRemoteApi;

    /**
     * Callback for the plain-headers variant. Subclasses get either a filled account on code 0 or
     * null for any other code.
     */
    public static abstract class AccountCallback extends HeadersCallback {
        public abstract void onAccountResult(int code, String payload, AccountInfo account, JSONObject response, Bundle extras);

        public AccountCallback(Context context) {
            super(context);
        }

        @Override
        public void onResult(int code, String payload, Map<String, String> responseHeader, JSONObject responseJsonObj, Bundle extras) {
            // Only code 0 is parsed. Every other code skips straight to the final call with a null
            // account.
            if (code == 0) {
                AccountInfo account = AccountInfo.fromJson(context, responseJsonObj, responseHeader, 2);
                // When the "cr" extra is present, it overrides whatever random value fromJson set.
                // It is applied before the null check, so it needs its own account != null guard.
                if (account != null && extras.getString("cr") != null) {
                    account.random = extras.getString("cr");
                }
                if (account == null) {
                    // A failed parse is reported only through onError and onAccountResult is not
                    // called, so subclasses see exactly one of the two.
                    onError(new ParseException("error pasre account : " + responseJsonObj));
                    return;
                }
                String sid = extras.getString("extra_sid");
                if (sid == null) {
                    AccountInfo accountInfo = AccountInfo.findActive(context);
                    if (!(accountInfo == null || accountInfo.sid == null)) {
                        sid = accountInfo.sid;
                    }
                }
                // sid is the server's key: from extras "extra_sid", or else the stored current
                // account's key, or else null.
                account.sid = sid;
                onAccountResult(code, payload, account, responseJsonObj, extras);
                return;
            }
            onAccountResult(code, payload, null, responseJsonObj, extras);
        }
    }

    /**
     * Follows the same flow as AccountCallback, but it is built on ExtendedHeadersCallback and
     * parses with the value 3 instead of 2.
     */
    public static abstract class ExtendedAccountCallback extends ExtendedHeadersCallback {
        public abstract void onAccountResult(int code, String payload, AccountInfo account, JSONObject response, Bundle extras);

        public ExtendedAccountCallback(Context context) {
            super(context);
        }

        @Override
        public void onResult(int code, String payload, Map<String, String> responseHeader, JSONObject responseJsonObj, Bundle extras) {
            if (code == 0) {
                AccountInfo account = AccountInfo.fromJson(context, responseJsonObj, responseHeader, 3);
                if (account != null && extras.getString("cr") != null) {
                    account.random = extras.getString("cr");
                }
                if (account == null) {
                    onError(new ParseException("error pasre account : " + responseJsonObj));
                    return;
                }
                String sid = extras.getString("extra_sid");
                if (sid == null) {
                    AccountInfo accountInfo = AccountInfo.findActive(context);
                    if (!(accountInfo == null || accountInfo.sid == null)) {
                        sid = accountInfo.sid;
                    }
                }
                account.sid = sid;
                onAccountResult(code, payload, account, responseJsonObj, extras);
                return;
            }
            onAccountResult(code, payload, null, responseJsonObj, extras);
        }
    }

    public AccountApi(Context context) {
        this.context = context;
        this.accountRemoteApi = new ChatRequestSender(this.context);
    }

    /**
     * Both overloads forward their arguments unchanged to sendLoginRequest. The callback type
     * passed decides which parse variant handles the response.
     */
    public void registerAccount(String androidId, String clientId, String token, String sourceApp, String keyNeeded, ExtendedAccountCallback callback) {
        this.accountRemoteApi.sendLoginRequest(androidId, clientId, token, sourceApp, keyNeeded, callback);
    }

    public void registerAccount(String androidId, String clientId, String token, String sourceApp, String keyNeeded, AccountCallback callback) {
        this.accountRemoteApi.sendLoginRequest(androidId, clientId, token, sourceApp, keyNeeded, callback);
    }
}
