/*
 * Opens the link in the "weburl" extra in a WebView and follows its redirects until a page start
 * whose URL isBlankUrl accepts; it then passes that URL to handleRedirect and exits. The "pkg_n"
 * and "app_n" extras give the target package and the app name for the loading message. A 30 s
 * timeout starts with the first load, and a 10 s timeout restarts at each non-final page start;
 * either one calls the l helper with the package or shows a failure toast, then exits. Progress is
 * spread across five page loads.
 */
package com.zendara.offer.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendara.offer.loader.OfferReporter;
import com.zendara.tools.locker.R;
import com.zendara.tools.util.DensityUtils;
import com.welroro.locker.ui.Titlebar;
import com.welroro.locker.webview.SafeWebView;

import org.interlaken.common.c.l;

/**
 * 用网页加载跳转链接，并处理跳转后的最终地址。
 */
public class RedirectActivity extends FragmentActivity {

    private static final int TIMEOUT_10_S = 10 * 1000;
    private static final int TIMEOUT_30_S = 30 * 1000;
    private String url;
    private WebView webView;
    private RedirectWebClient webClient;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Each progress tick goes through updateProgress, which keeps the bar from going
            // backward.
            updateProgress(newProgress);
        }
    };
    private Handler handler = new Handler();
    private String pkgName;
    private String appName;
    boolean finished = false;
    private FrameLayout webContainer;
    private View loadingLayout;
    private Titlebar titlebar;
    private TextView messageView;
    private ProgressBar progressBar;
    private ImageView circleView;


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_plus__redirect_activity);
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        circleView = (ImageView) findViewById(R.id.circle);
        loadingLayout = findViewById(R.id.loading_layout);
        titlebar = (Titlebar) findViewById(R.id.titlebar);
        titlebar.setSingleLineFlag(true);
        titlebar.setTitleColor(Color.WHITE);
        titlebar.setTitle(getString(R.string.redirect_activity_title));
        titlebar.setBackgroundColor(getResources().getColor(R.color.redi_activity_title_bg_color));
        titlebar.setBackIconVisible(false);
        messageView = (TextView) findViewById(R.id.loading_message);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        // Made in code and added to the container, so onDestroy removes it from its parent before
        // destroying it.
        webView = new SafeWebView(this);
        webClient = new RedirectWebClient();
        webContainer.addView(webView);
        webView.setWebViewClient(webClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each redirect hop load from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(chromeClient);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("weburl");
            pkgName = intent.getStringExtra("pkg_n");
            appName = intent.getStringExtra("app_n");
        }
        if (!TextUtils.isEmpty(appName)) {
            // The app name fills a placeholder in the loading message; without it the layout's own
            // text stays.
            String message = String.format(getString(R.string.redirect_activity_loading_message), appName);
            messageView.setText(message);
        }

        // If there is no url present, we have nothing to show.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webView.loadUrl(url);
            // The 30 s timeout is posted once and cleared only by exitActivity, onDestroy or a
            // final page start; scheduleTimeout leaves it running.
            handler.postDelayed(timeout30s, TIMEOUT_30_S);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            // Nulling the field after destroy() makes the timeout runnables and
            // shouldOverrideUrlLoading skip the view.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (handler != null) {
            // Removes both pending timeouts so neither runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitActivity();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void exitActivity() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hideLoading();
        finish();
    }

    /**
     * Guarded on circleView, which onCreate sets, so the call does nothing before setup;
     * loadingLayout is then expected to be set too.
     */
    private void hideLoading() {
        if (circleView != null) {
            loadingLayout.setVisibility(View.GONE);
            circleView.clearAnimation();
            circleView.setLayerType(View.LAYER_TYPE_NONE, null);
            finished = false;
        }
    }

    private Runnable timeout10s = new TimeoutRunnable("10s");
    private Runnable timeout30s = new TimeoutRunnable("30s");

    private class TimeoutRunnable implements Runnable {
        private String label;

        public TimeoutRunnable(String label) {
            this.label = label;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(pkgName) && webView != null) {
                OfferReporter.reportEvent(getApplicationContext(), pkgName, webView.getUrl(),
                        OfferReporter.STATE_TIMEOUT_10S);
                l.a(getApplicationContext(), pkgName, true, null);
            } else {
                showFailToast();
            }
            exitActivity();
        }

    }

    /**
     * Removing before posting keeps only one timeout10s pending, so each new page start gives the
     * redirect chain another 10 s.
     */
    protected void scheduleTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeout10s);
            handler.postDelayed(timeout10s, TIMEOUT_10_S);
        }
    }

    private boolean isBlankUrl(String url) {
        return TextUtils.isEmpty(url) || l.a(url);
    }

    /**
     * Trims both strings, then branches on l.b of them. When false it reports STATE_FAIL_START,
     * then either calls l.a with the package or shows a toast; that choice tests the field
     * this.pkgName, while the call passes the trimmed parameter. When true it calls l.a with fade
     * animations; if that returns false it calls l.b, and if that also returns false, l.a with the
     * package and false.
     */
    private void handleRedirect(String redirectUrl, String pkgName) {
        if (redirectUrl != null) {
            redirectUrl = redirectUrl.trim();
        }
        if (pkgName != null) {
            pkgName = pkgName.trim();
        }
        if (!l.b(redirectUrl, pkgName)) {
            OfferReporter.reportEvent(this, pkgName, redirectUrl,
                    OfferReporter.STATE_FAIL_START);
            if (this.pkgName != null) {
                l.a(getApplicationContext(), pkgName, true, null);
            } else {// 提示错误信息
                showFailToast();
            }
        } else {
            boolean started = l.a(this, redirectUrl, true,
                    R.anim.m__window_fade_in, R.anim.m__window_fade_out);
            if (!started) {
                started = l.b(getApplicationContext(), redirectUrl);
                if (!started) {
                    l.a(getApplicationContext(), pkgName, false, null);
                }
            }
        }
    }

    /**
     * Each page start adds 100 to a 0-500 scale that never decreases and is clamped at 500, then
     * shown as a percentage. E.g. the second page at 50 gives 2*100+50 = 250, and the bar shows
     * 50; anything at or above 500 shows 100.
     */
    private void updateProgress(int newProgress) {
        int total = 100;
        int progress = pageLoadCount * total + newProgress;
        this.progress = progress > this.progress ? progress : this.progress;
        this.progress = this.progress >= total * 5 ? total * 5 : this.progress;
        float pro =  (this.progress*1.0f)/(total*5);
        if (progressBar!=null){
            progressBar.setProgress((int)(pro*total));
        }

    }

    private class RedirectWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoadCount++;
            // A final URL ends the flow: all timeouts are cleared, progress is set to 500 so later
            // ticks cannot lower the full bar, loading is hidden, and the URL is handled (an empty
            // one is reported as STATE_FAIL_NULL with a toast) before exiting. Any other page
            // restarts the 10 s timeout.
            if (isBlankUrl(url)) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (progressBar != null) {
                    int total = 100;
                    progress =  5 * total;
                    progressBar.setProgress(total);
                }
                hideLoading();
                if (!TextUtils.isEmpty(url)) {
                    handleRedirect(url, pkgName);
                } else {
                    showFailToast();
                    OfferReporter.reportEvent(getApplicationContext(), pkgName, url,
                            OfferReporter.STATE_FAIL_NULL);
                }
                exitActivity();
            } else {
                scheduleTimeout();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every link in this WebView so each redirect hop goes through onPageStarted and
            // its checks.
            if (webView != null) {
                webView.loadUrl(url);
            }
            return true;
        }
    }

    private void showFailToast() {
        DensityUtils.showToast(getApplicationContext(), R.string.redirect_fail_toast_tip);
    }
    /**
     * progress is on the 0-500 scale; pageLoadCount counts every page start, the final one
     * included.
     */
    int progress = 0;
    int pageLoadCount = 0;
};
