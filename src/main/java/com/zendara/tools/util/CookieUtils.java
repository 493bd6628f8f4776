/*
 * Copies the active account's session into the WebView cookie store for the recharge hosts.
 * syncCookies wipes all existing cookies and has setCookies build a cookie string from the
 * account's session key, cert and extra secret. It then persists the store, using the sync manager
 * below Lollipop and the remove-and-flush methods from Lollipop on. Without an active account
 * nothing changes, and exceptions thrown inside are caught and ignored.
 */
package com.zendara.tools.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.android.volley.AuthFailureError;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.util.UserUtils;
import com.welroro.locker.settings.HostConfig;

import java.lang.reflect.Method;

public class CookieUtils {

    @SuppressWarnings("deprecation")
    public static void syncCookies(Context context, String url) {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        boolean useLegacyAPI = true;
        try {
            if (currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                useLegacyAPI = false;
            }

            AccountInfo accountInfo = AccountInfo.findActive(context);
            if (accountInfo != null) {
                CookieManager cookieManager = CookieManager.getInstance();

                if (useLegacyAPI) {
                    CookieSyncManager.createInstance(context);
                    cookieManager.removeAllCookie();
                    setCookies(context, cookieManager, url, accountInfo);
                    CookieSyncManager.getInstance().sync();
                } else {
                    // API 21+ cookie methods are called via reflection
                    try {
                        Method removeAllMethod = CookieManager.class.
                                getMethod("removeAllCookies", new Class[]{ValueCallback.class});
                        // The null callback means the removal result is not reported. Every
                        // cookie, not only those of the recharge hosts, is cleared before the new
                        // ones are set.
                        removeAllMethod.invoke(cookieManager, (ValueCallback<Boolean>) null);
                        setCookies(context, cookieManager, url, accountInfo);
                        Method flushMethod = CookieManager.class.getMethod("flush", new Class[]{});
                        flushMethod.invoke(cookieManager);
                    } catch (Exception e) {
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    private static void setCookies(Context context, CookieManager cookieManager, String url, AccountInfo accountInfo) {
        String cid = UserUtils.getSessionKey(accountInfo);
        String token = UserUtils.getCert(accountInfo);
        String userId = UserUtils.getExtraSecret(accountInfo);

        // All three values must be non-empty, otherwise no cookie is written, and after the wipe
        // the store is left empty.
        if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            String cookies = null;
            try {
                cookies = com.zendara.sdk.im.util.CookieUtils.buildCookie(context, token, cid,
                        userId, url.getBytes());
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(cookies)) {
                // The built string is split on semicolons and each piece is set on every recharge
                // host, so two pieces and three hosts give six setCookie calls.
                String[] splitCookies = cookies.split(";");
                for (String cookie : splitCookies) {
                    String[] rechargeDomains = HostConfig.getInstance(context).getRechargeHosts();
                    for (String domain : rechargeDomains) {
                        cookieManager.setCookie(domain, cookie);
                    }
                }
            }
        }
    }
}
