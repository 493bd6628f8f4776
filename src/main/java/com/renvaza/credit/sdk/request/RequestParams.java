/*
 * Helpers that fill a parameter map with client id, mobile country code, country and language, and
 * that URL-encode a map into a query-style string.
 */
package com.renvaza.credit.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.renvaza.credit.sdk.cid.CidManager;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.interlaken.common.utils.TelephonyUtils;

public class RequestParams {
    public static void addCommonParams(Context context, Map<String, String> params) {
        String countryCode = null;
        String cid = CidManager.getCid(context);
        // client_id and mcc are added only when non-empty, while country_code and lang are always
        // put, even as null.
        if (!TextUtils.isEmpty(cid)) {
            params.put("client_id", cid);
        }
        String mcc = TelephonyUtils.getMcc(context);
        if (!TextUtils.isEmpty(mcc)) {
            params.put("mcc", mcc);
        }
        String lang = null;
        Locale locale = Locale.getDefault();
        if (locale != null) {
            try {
                lang = locale.getLanguage();
                countryCode = locale.getCountry();
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(countryCode)) {
            // Example: language en and country US give lang en_US; with no country, lang stays en
            // and country_code is put as an empty string.
            lang = lang + "_" + countryCode;
        }
        params.put("country_code", countryCode);
        params.put("lang", lang);
    }

    public static String encode(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!(entry.getValue() == null || entry.getKey() == null)) {
                    // This URLEncoder overload uses the platform default charset; the output keeps
                    // a trailing ampersand, as in a=1&.
                    encodedParams.append(URLEncoder.encode(entry.getKey()));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue()));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString();
        } catch (Exception e) {
            // Any failure yields null instead of a partial string.
            return null;
        }
    }
}
