package com.renvaza.credit.sdk.request;

import android.content.Context;

import com.welroro.locker.settings.HostConfig;

import java.net.URLEncoder;

public class UrlBuilder {
    public static String buildUrl(Context context, String path) {
        return joinUrl(HostConfig.getInstance(context).getCreditHost(), path);
    }

    public static String buildGiftListUrl(Context context) {
        return joinUrl(HostConfig.getInstance(context).getRechargeHost(), "/v1/gift/list");
    }

    public static String joinUrl(String host, String path) {
        return "https://" + host + path;
    }

    public static String buildExchangeUrl(Context context) {
        return HostConfig.getInstance(context).getMainHost() + "/v1/gift/exchange";
    }

    public static String buildRedirectUrl(Context context, String code) {
        // The code is URL-encoded so that characters such as '&' cannot split the query.
        return "https://" + HostConfig.getInstance(context).getInviteHost() + "/l?c=" + URLEncoder.encode(code) + "&s=" + URLEncoder.encode("gp");
    }
}
