/*
 * WebView subclass that opens every link inside itself, enables JavaScript and DOM storage, and
 * shows a loading view while pages load. On a load error it blanks the page, shows a navigation
 * view and keeps the failed http(s) URL for reload(). A title view, if set, gets each page title,
 * or a poor-network message for the first title after an error. hasError links the error path in
 * the view client to the title path in the chrome client; titleLocked, when true, blocks all title
 * updates.
 */
package com.zendara.offer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.tools.locker.R;
import com.welroro.locker.webview.SafeWebView;

public class MyWebView extends SafeWebView {
    // 显示view
    private View navView = null;
    private TextView titleView = null;
    private Context context;
    private String lastUrl = null;
    /**
     * No setter here; it is shown or hidden only when non-null.
     */
    private View loadingView;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.clearHistory();
    }

    /**
     * Reports false while the error view is visible, even when history exists.
     */
    @Override
    public boolean canGoBack() {
        if (navView != null && navView.getVisibility() == View.VISIBLE) {
            return false;
        }
        return super.canGoBack();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        this.setWebViewClient(webClient);
        this.setWebChromeClient(chromeClient);
        this.setHorizontalScrollbarOverlay(true);
    }

    /** The view that shows each page's title, or the poor-network message after an error. */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    /** The view shown when a page fails to load. */
    public void setNavView(View navView) {
        this.navView = navView;
    }

    /**
     * Loads only the URL saved by onReceivedError; before any error, or after one on a non-http
     * page, it does nothing.
     */
    @Override
    public void reload() {
        if (lastUrl != null) {
            this.loadUrl(lastUrl);
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    private final WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadingView!=null){
                loadingView.setVisibility(GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (loadingView!=null){
                loadingView.setVisibility(VISIBLE);
            }
        }

        // Loading the URL here and returning true keeps the navigation in this view instead of
        // handing it to another app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Only URLs starting with "http" are saved, which also matches https.
            if (MyWebView.this.getUrl() != null
                    && MyWebView.this.getUrl().startsWith("http"))
                lastUrl = MyWebView.this.getUrl();
            loadData("", "text/html", "UTF-8");
            if (navView != null) {
                navView.setVisibility(View.VISIBLE);
            }
            // Makes the next title received show the poor-network message; that title callback
            // clears the flag.
            hasError = true;
        }

    };

    boolean hasError = false;

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!titleLocked && titleView != null) {
                if (hasError) {
                    titleView.setText(context.getResources().getString(
                            R.string.err_net_poor));
                    hasError = false;
                } else {
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // A JavaScript alert becomes a short toast and is confirmed at once, so no dialog
            // blocks the page.
            Toast.makeText(context, message, Toast.LENGTH_SHORT)
                    .show();
            result.confirm();
            return true;
        }

    };

    /**
     * When true, onReceivedTitle changes nothing, and hasError stays set.
     */
    boolean titleLocked = false;
}
