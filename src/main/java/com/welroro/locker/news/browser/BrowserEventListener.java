/*
 * Receives the page events that SearchBrowserView relays from its web clients: title, page start,
 * page finish and load errors. Returning true from shouldOverrideUrlLoading keeps the view from
 * loading that URL.
 */
package com.welroro.locker.news.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface BrowserEventListener {
    public void onReceivedTitle(WebView view, String title);

    public void onPageStarted(WebView view, String url, Bitmap favicon);

    public void onPageFinished(WebView view, String url);

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    public boolean shouldOverrideUrlLoading(WebView view, String url);
}
