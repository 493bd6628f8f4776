/*
 * A WebView that configures its own settings, relays page and JavaScript events to an optional
 * BrowserEventListener and CustomViewController, and drives an external FasterProgressBar. loadUrl
 * shows the bar and fills it from 0 to 80 over one second. onProgressChanged then passes each
 * reported percentage through showProgress and animateProgress. A delayed MSG_HIDE_PROGRESS
 * message hides the bar after completion or an error. The two web clients and the handler share
 * the progressBar, hasError, currentUrl and respondStatus fields. The listeners and the bar are
 * optional fields that are attached after construction.
 */
package com.welroro.locker.news.browser;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welroro.locker.ui.FasterProgressBar;
import com.welroro.locker.webview.SafeWebView;

import java.net.URI;

import org.apache.http.client.utils.URLEncodedUtils;

public class SearchBrowserView extends SafeWebView {
    protected static final String TAG = SearchBrowserView.class.getSimpleName();
    /**
     * Used for the package manager, the cache and files paths, alert toasts and download intents;
     * init sets it before configureSettings reads it.
     */
    private Context context;
    private FasterProgressBar progressBar;
    private IntentDownloadListener downloadListener;
    /**
     * Set by onReceivedError and not reset in this class; while it is true, onPageStarted skips
     * markPageStarted.
     */
    private boolean hasError = false;
    private BrowserEventListener browserCallback = null;
    private boolean loadPending = false;
    /**
     * Holds the URL of the most recent onPageStarted; it is empty until the first page starts and
     * is returned by getCurrentURL.
     */
    private String currentUrl = "";
    boolean debugFlag = false;
    private boolean pageStarted = false;
    private CustomViewController viewController;
    /**
     * Shared by all instances for the initial 0-to-80 fill; it eases both in and out.
     */
    public static final Interpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Routes progress to the bar and titles to browserCallback, shows alerts as toasts, and sends
     * prompts, custom views and video placeholders to viewController.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // Each reported percentage is passed on with a 200 ms animation; animateProgress
                // decides what each range does.
                showProgress(progressBar.getNormalProgressBar(), newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (browserCallback != null) {
                browserCallback.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert appears as a short toast and is confirmed at once. Returning true tells
            // the WebView not to show its own dialog, so the page script continues without waiting
            // for the user.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                final JsPromptResult result) {
            // The controller gets the first chance. If it is absent or returns false, the default
            // WebChromeClient handling runs.
            return (viewController != null
                    && viewController.handleJsPrompt(view, url, message, defaultValue, result))
                    || super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The two-argument form is routed to the three-argument one with a requested
            // orientation of 0, so the controller sees a single entry point.
            onShowCustomView(view, 0, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                CustomViewCallback callback) {
            if (viewController != null) {
                viewController.showCustomView(view, requestedOrientation, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (viewController != null) {
                viewController.hideCustomView();
            }

        }

        // Without a controller, both placeholders are null, which leaves the WebView to use its
        // own defaults.
        @Override
        public Bitmap getDefaultVideoPoster() {
            return viewController != null ? viewController.getPosterImage() : null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return viewController != null ? viewController.getLoadingView() : null;

        }

        // The empty body drops console output from pages.
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        }

    };
    /**
     * True from onPageStarted until onPageFinished or onReceivedError, or until the window becomes
     * invisible or gone; callers read it through getRespondStatus.
     */
    private boolean respondStatus = false;
    /**
     * Tracks page state and forwards each event to browserCallback when one is set.
     */
    private WebViewClient viewClient = new WebViewClient() {

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The URL is recorded before forwarding, so the listener can already read the new
            // value through getCurrentURL.
            currentUrl = url;
            if (browserCallback != null) {
                browserCallback.onPageStarted(view, url, favicon);
            }
            setResondStatus(true);
            if (!hasError) {
                markPageStarted();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setResondStatus(false);
            if (browserCallback != null) {
                browserCallback.onPageFinished(view, url);
            }

            if (!hasError && !loadPending) {
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            hasError = true;
            setResondStatus(false);
            if (browserCallback != null) {
                browserCallback.onReceivedError(view, errorCode, description, failingUrl);
            }
            // An error schedules the same 200 ms delayed hide that completion does, so the bar is
            // taken down even if progress never reaches 100.
            if (handler != null) handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading is overridden when the listener claims the URL; otherwise the default client
            // decides.
            return (browserCallback != null && browserCallback.shouldOverrideUrlLoading(view, url))
                    || super.shouldOverrideUrlLoading(view, url);
        }

    };

    public SearchBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views inflated from attributes never enable popups.
        init(context, false);
    }

    public SearchBrowserView(Context context, boolean enablePopups) {
        super(context);
        init(context, enablePopups);
    }

    /**
     * Both constructors call this after the field initializers have run, so the clients and the
     * handler already exist when configureSettings installs them. An exception during
     * configuration is caught, and the settings applied before the failure remain.
     */
    private final void init(Context context, boolean enablePopups) {
        this.context = context;
        try {
            configureSettings(enablePopups);
        } catch (Exception e) {
        }
    }

    public void setWebViewController(CustomViewController viewController) {
        this.viewController = viewController;
    }

    /**
     * The argument must be non-null because it is dereferenced at once. The bar gets a hardware
     * layer for its repeated progress animations.
     */
    public final void setFasterProgressBar(FasterProgressBar progressBar) {
        this.progressBar = progressBar;
        this.progressBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Replaces any previous listener; passing null stops the forwarding.
     */
    public final void setActivityIntf(BrowserEventListener activityIntf) {
        browserCallback = activityIntf;
    }

    public final String getCurrentURL() {
        return currentUrl;
    }

    /**
     * Enables JavaScript, DOM storage, databases, app cache and zoom, then installs the two
     * clients and the download listener. Version checks apply each setting only at the API levels
     * listed here. App-cache size is set below 18 and smooth transitions below 17. The media
     * gesture requirement and the blocking of cross-access from file URLs apply above 16. The
     * database path is set explicitly below 19.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void configureSettings(boolean enablePopups) {
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSaveFormData(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setBuiltInZoomControls(true);
        final PackageManager pm = context.getPackageManager();
        boolean isMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        // On-screen zoom buttons appear only on devices without multitouch, where pinch zoom is
        // unavailable.
        settings.setDisplayZoomControls(!isMultiTouch);
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(false);
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT < 18) {
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        if (Build.VERSION.SDK_INT < 17) {
            settings.setEnableSmoothTransition(true);
        }
        if (Build.VERSION.SDK_INT > 16) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT < 19) {
            settings.setDatabasePath(context.getCacheDir() + "/databases");
        }
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(context.getCacheDir().toString());
        settings.setGeolocationDatabasePath(context.getFilesDir().toString());
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setAllowContentAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT > 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Multiple windows are supported only when the caller asked for popups.
        settings.setSupportMultipleWindows(enablePopups);
        setWebViewClient(viewClient);
        setWebChromeClient(chromeClient);
        downloadListener = new IntentDownloadListener();
        setDownloadListener(downloadListener);
    }

    public final void markPageStarted() {
        pageStarted = true;
    }

    @Override
    public void loadUrl(String url) {
        // On API 16 only, a URL that java.net.URI rejects, or whose query URLEncodedUtils cannot
        // parse, is dropped before the WebView sees it; the bar is not shown in that case.
        if (Build.VERSION.SDK_INT == 16) {
            try {
                URI uri = new URI(url);
                URLEncodedUtils.parse(uri, (String) null);
            } catch (Exception e) {
                return;
            }
        }
        super.loadUrl(url);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // Each load restarts the bar at 0 and fills it to 80 over one second, ahead of the
            // progress the page reports afterward.
            animateLoadingBar(progressBar.getNormalProgressBar(), 80, 1000);
        }
    }

    // Hides the progress bar after a short delay.
    private static final int MSG_HIDE_PROGRESS = 1 << 12;

    /**
     * The web client calls this at page start, page finish and on errors.
     */
    public void setResondStatus(boolean respondStatus) {
        this.respondStatus = respondStatus;
    }

    public boolean getRespondStatus() {
        return respondStatus;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // A hidden window clears the flag; a visible window leaves it unchanged.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            respondStatus = false;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Above 80, the bar animates from its current value to the new one with deceleration. Below
     * 80, the initial fill restarts when a hide is pending or the bar is not visible, so a new
     * navigation after completion shows the bar again. Exactly 80 changes nothing. At 100 or more,
     * a hide is posted 200 ms later. For example, 45 after a finished page cancels the pending
     * hide, shows the bar and refills it from 0 to 80. A value of 100 animates to 100 and then
     * hides the bar.
     */
    private final void animateProgress(ProgressBar bar, int progress, int duration) {
        if (progress > 80) {
            final ObjectAnimator as = ObjectAnimator.ofInt(bar, "progress", progress);
            as.setDuration(duration);
            as.setInterpolator(new DecelerateInterpolator());
            as.start();
        } else {
            if (progress < 80) {
                if (handler != null && handler.hasMessages(MSG_HIDE_PROGRESS)) {
                    handler.removeMessages(MSG_HIDE_PROGRESS);
                    progressBar.setVisibility(VISIBLE);
                    animateLoadingBar(progressBar.getNormalProgressBar(), 80, 1000);
                }
                // Checked separately so that a hidden bar is reshown even with no pending hide.
                // After the branch above, the bar is already visible, so the fill does not start
                // twice.
                if (progressBar != null && progressBar.getVisibility() != VISIBLE) {
                    progressBar.setVisibility(VISIBLE);
                    animateLoadingBar(progressBar.getNormalProgressBar(), 80, 1000);
                }
            }
        }
        if (progress >= 100 && handler != null) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the view, and delayed hides run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_PROGRESS:
                    if (progressBar != null) {
                        progressBar.setVisibility(INVISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fixes the animation duration at 200 ms for progress reports.
     */
    private final void showProgress(ProgressBar bar, int progress) {
        animateProgress(bar, progress, 200);
    }

    /**
     * Always starts from 0, so it resets whatever the bar showed. When the fill ends,
     * progressBar.startAnimation() is called if a bar is attached.
     */
    private final void animateLoadingBar(ProgressBar bar, int progress, int duration) {
        final ObjectAnimator a = ObjectAnimator.ofInt(bar, "progress", 0, progress);
        a.setDuration(duration);
        a.setInterpolator(accelerateInterpolator);
        a.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (progressBar != null) progressBar.startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        a.start();
    }

    /**
     * Hands each download URL to whichever app handles ACTION_VIEW instead of downloading inside
     * the view. The user agent, disposition, MIME type and length are ignored, and failures such
     * as no matching app are caught.
     */
    private class IntentDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
            try {
                final Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
            }

        }
    }
}
