package com.zendara.offer.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.welroro.locker.util.ExternalLinkHandler;

public class UrlLoadingHelper {

    /** True when the link was handed to another app; false lets the WebView load it. */
    public static boolean shouldOverrideUrlLoading(Activity activity, ExternalLinkHandler handler, WebView view, String url) {
        return !TextUtils.isEmpty(url) && ExternalLinkHandler.shouldOverrideUrl(activity, view, url);
    }
}
