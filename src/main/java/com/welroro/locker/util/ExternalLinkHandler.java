package com.welroro.locker.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

public class ExternalLinkHandler {
    private static final String logTag = ExternalLinkHandler.class.getSimpleName();

    /**
     * Matches http, https and file URLs, inline schemes, and user:password@ forms. Other schemes
     * do not match.
     */
    static final Pattern URL_PATTERN = Pattern.compile(
            "(?i)"
                    + "((?:http|https|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))"
                    + "(.*)");

    public static boolean shouldOverrideUrl(Activity activity, WebView webview, String url) {

        // if it's an intent uri, then try to parse it
        Intent intent;
        try {
            // Accepts both intent: URIs and plain URLs. Anything unparseable is left to the
            // WebView.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ignored) {
            return false;
        }
        // links from web content may only reach browsable activities
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clears any explicit component or selector from the URL, so resolution goes only by
        // category and data.
        intent.setComponent(null);
        intent.setSelector(null);
        boolean matcher = URL_PATTERN.matcher(url).matches();
        // URLs with a non-matching scheme are launched directly. Web-like URLs are launched only
        // when some app declares a specific authority and path.
        if (!matcher || hasIntentHandler(activity, intent)) {
            try {
                // A request code of -1 asks for no result. False means no other activity took the
                // intent, so the WebView keeps loading.
                return activity.startActivityIfNeeded(intent, -1);
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return false;
    }

    /**
     * Check for applications that can handle an Intent with a specific data
     * authority and path.
     *
     * @param intent The intent to check.
     * @return True if the intent can be handled.
     */
    private static boolean hasIntentHandler(Activity activity, Intent intent) {
        PackageManager packageManager = activity.getPackageManager();
        // GET_INTENT_FILTERS fills in resolveInfo.filter. Without it, filter would be null and
        // this would always return false.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            return false;
        }

        for (ResolveInfo resolveInfo : resolveInfoList) {
            IntentFilter filter = resolveInfo.filter;
            // A filter with both an authority and a path marks an app bound to specific links,
            // unlike one that handles any URL.
            if (filter != null && filter.countDataAuthorities() != 0
                    && filter.countDataPaths() != 0) {
                return true;
            }
        }

        return false;
    }
}
