/*
 * Shows one news page in a SearchBrowserView and lets the user favorite or share it. The NewsInfo
 * arrives in the intent under "newsinfo". The first load waits for the first global layout, and
 * later intents load their URL into the same window. The browser reports page events back through
 * BrowserEventListener, and the shared loadError flag decides whether the browser or the error
 * view is visible. currentUrl keeps the URL the item was opened with, because onPageStarted
 * overwrites newsInfo.url with every page the user moves to.
 */
package com.zendara.tools.locker.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zendara.offer.ui.UrlLoadingHelper;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.process.ProcessBaseActivity;
import com.zendara.tools.locker.ui.news.NewsActions;
import com.welroro.locker.NewsLoader;
import com.welroro.locker.news.browser.BrowserEventListener;
import com.welroro.locker.news.browser.SearchBrowserView;
import com.welroro.locker.parser.NewsInfo;
import com.welroro.locker.ui.FasterProgressBar;
import com.welroro.locker.util.ExternalLinkHandler;
import com.welroro.locker.webview.NetworkLinkErrorView;

import org.interlaken.common.net.NetworkUtil;

public class NewsBrowserActivity extends ProcessBaseActivity implements View.OnClickListener,
        BrowserEventListener {

    private NewsInfo newsInfo;
    private ImageView favoriteIcon;
    private NewsLoader favoriteManager;
    private NetworkLinkErrorView errorView;
    private FasterProgressBar progressBar;
    /**
     * Set by onReceivedError and cleared only by a refresh or a new intent. While it is set, page
     * events do not bring the browser back.
     */
    private boolean loadError = false;
    private SearchBrowserView browserView;
    /**
     * The item's opening URL, put back into newsInfo before saving or sharing.
     */
    private String currentUrl;

    public static final void start(Context context, NewsInfo newsInfo) {
        Intent intent = new Intent(context, NewsBrowserActivity.class);
        intent.putExtra("newsinfo", newsInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags are added before super.onCreate and setContentView run.
        setWindowFlags();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_browser);
        initViews();
        setupListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent without the extra keeps the previous item, and its newsInfo.url is
            // reloaded; that may be a page reached since opening.
            Parcelable parcelable = intent.getExtras().getParcelable("newsinfo");
            if (parcelable != null) {
                newsInfo = (NewsInfo) parcelable;
                currentUrl = newsInfo.url;
                updateFavoriteState();
            }
            if (!TextUtils.isEmpty(newsInfo.url)) {
                loadError = false;
                browserView.loadUrl(newsInfo.url);
            }
        }
    }

    private final void initViews() {
        initErrorView();
        initBrowserView();
    }

    private final void setupListeners() {
        // Opening only tints the star from the item's flag; the favorites store is written when
        // the star is toggled.
        favoriteManager = new NewsLoader(getApplicationContext());
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        favoriteIcon = (ImageView) findViewById(R.id.iv_favorite);
        favoriteIcon.setOnClickListener(this);

        Parcelable parcelable = getIntent().getExtras().getParcelable("newsinfo");
        if (parcelable != null) {
            newsInfo = (NewsInfo) parcelable;
            currentUrl = newsInfo.url;
            updateFavoriteState();
        }
        // Defers the first load until the browser has been laid out once. laidOut guards against a
        // second load if another layout pass arrives before the listener is removed.
        browserView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private boolean laidOut;

                    @Override
                    public void onGlobalLayout() {
                        if (!laidOut) {
                            laidOut = true;
                            if (browserView != null) {
                                browserView.setActivityIntf(NewsBrowserActivity.this);
                                browserView.loadUrl(newsInfo.url);
                            }
                        }
                        browserView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    private final void initErrorView() {
        errorView = (NetworkLinkErrorView) findViewById(R.id.network_link_error_view);
        errorView.setRefreshBtnClickListener(new NetworkLinkErrorView.OnRefreshClickListener() {
            @Override
            public void onRefresh() {
                // Retries newsInfo.url, which after navigation is the last page started rather
                // than the opening one.
                if (!TextUtils.isEmpty(newsInfo.url)) {
                    loadError = false;
                    browserView.loadUrl(newsInfo.url);
                }
            }
        });
    }

    private final void initBrowserView() {
        browserView = (SearchBrowserView) findViewById(R.id.search_browser_view);
        progressBar = (FasterProgressBar) findViewById(R.id.progress);
        browserView.setFasterProgressBar(progressBar);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWindowFlags() {
        int bits = 69376;

        // On SDK 19 and up a different flag set replaces the default; either value is passed to
        // addFlags unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            bits = 67178240;
        }

        getWindow().addFlags(bits);
    }

    @Override
    protected void onPause() {
        if (browserView != null) {
            browserView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (browserView != null) {
            browserView.onResume();
        }
        super.onResume();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return UrlLoadingHelper.shouldOverrideUrlLoading(this, new ExternalLinkHandler(), view, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

        if (errorView != null) {
            if (!loadError) {
                errorView.setVisibility(View.INVISIBLE);
            }
        }
        // Each started page becomes newsInfo.url, while currentUrl keeps the opening URL.
        newsInfo.url = url;
        if (browserView != null) {
            // The browser is made visible here only when a network is available; onPageFinished
            // shows it without that check.
            if (!loadError && NetworkUtil.isNetworkAvailable(this)) {
                browserView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (errorView != null) {
            if (!loadError) {
                errorView.setVisibility(View.INVISIBLE);
            }
        }
        if (browserView != null) {
            if (!loadError) {
                browserView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // An unsupported-scheme error on its own does not set the flag, but an earlier error stays
        // in force and the error view is still shown.
        if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            loadError = true;
        }
        if (loadError) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                errorView.requestFocus();
            }
            if (browserView != null) {
                browserView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_favorite:
                // Flips the flag and the tint first, then persists the change. A new favorite is
                // saved with its opening URL, and an unfavorited item is removed by uniqueId.
                newsInfo.isSticky = !newsInfo.isSticky;
                updateFavoriteState();
                if (newsInfo.isSticky) {
                    newsInfo.url = currentUrl;
                    favoriteManager.saveNews(newsInfo);
                } else {
                    favoriteManager.removeFavorite(newsInfo.uniqueId);
                }
                break;
            case R.id.iv_share:
                // Shares the opening URL, not the page the user navigated to.
                newsInfo.url = currentUrl;
                new NewsActions().shareNews(this, newsInfo);
                break;

            default:
                break;
        }
    }

    /**
     * A favorite gets a red tint. Otherwise the icon is tinted white.
     */
    private void updateFavoriteState() {
        if (newsInfo.isSticky) {
            favoriteIcon.setColorFilter(Color.parseColor("#FF4242"), PorterDuff.Mode.SRC_ATOP);
        } else {
            favoriteIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) browserView.getParent()).removeView(browserView);
        browserView.destroy();
        browserView = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
