/*
 * Wraps a SearchBrowserView in a view holder and passes its page events, title changes and
 * JavaScript prompts on to the WebPageCallback given at setup. onSetup has to run first, since it
 * stores the callback and wires the browser to the progress bar, the error view's refresh button
 * and a keyboard listener. Loads go through loadUrlWith, which skips a repeat of the last loaded
 * url and arms pendingHistoryClear, so the next finish or error wipes back history. loadFailed,
 * set by onReceivedError, keeps the error view up and the browser hidden until a refresh or a new
 * load clears it.
 */
package com.zendara.tools.locker.ui.viewpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zendara.tools.locker.R;
import com.welroro.locker.inject.ContentView;
import com.welroro.locker.inject.InjectView;
import com.welroro.locker.inject.OnClick;
import com.welroro.locker.inject.ViewIds;
import com.welroro.locker.holder.ViewHolder;
import com.welroro.locker.news.browser.BrowserEventListener;
import com.welroro.locker.news.browser.CustomViewController;
import com.welroro.locker.news.browser.SearchBrowserView;
import com.welroro.locker.ui.FasterProgressBar;
import com.welroro.locker.ui.Titlebar;
import com.welroro.locker.webview.NetworkLinkErrorView;

import org.interlaken.common.net.NetworkUtil;

import java.util.List;
import java.util.Locale;

@ContentView(layout = R.layout.i_m_locker_page_webview)
public class WebPageHolder extends ViewHolder<Void, WebPageHolder.WebPageCallback>
        implements View.OnClickListener, BrowserEventListener, CustomViewController {
    /**
     * Receives everything the holder forwards from the browser. The result of handleUrl is
     * returned straight to the WebView as its decision on overriding a url load.
     */
    public interface WebPageCallback {
        boolean handleUrl(String url);
        void onReceivedTitle(WebView view, String title);
        void onPageFinished(WebView view, String url);
        void onBackRequested();
        void onActionRequest(List<String> args);
        void onPageRequest(List<String> args);
        void onSearchRequest(String url, String title, boolean isLoading);
        void onReceivedError(WebView view, int errorCode, String description, String url);
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onCopyText(String text);
        void onToast(String text);
        void onCloseWindow();
    }

    /**
     * No-op base for callers that care about only a few events. Its handleUrl returns false, so
     * the WebView loads every url itself.
     */
    public static abstract class WebCallbackAdapter implements WebPageCallback {
        @Override
        public boolean handleUrl(String url) {return false;}

        @Override
        public void onReceivedTitle(WebView view, String title) {}

        @Override
        public void onPageFinished(WebView view, String url) {}

        @Override
        public void onBackRequested() {}

        @Override
        public void onActionRequest(List<String> args) {}

        @Override
        public void onPageRequest(List<String> args) {}

        @Override
        public void onSearchRequest(String url, String title, boolean isLoading) {}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {}

        @Override
        public void onCopyText(String text) {}

        @Override
        public void onToast(String text) {}

        @Override
        public void onCloseWindow() {}
    }

    private static final String TAG = WebPageHolder.class.getSimpleName();
    /**
     * Match-parent size used when the fullscreen custom view is added to the video container. One
     * static instance is shared by every holder.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private Context context;
    private WebPageCallback callback;

    private PopupWindow videoPopup;
    private PopupWindow menuPopup;
    private Runnable rightButtonAction;
    /**
     * When true, onReceivedTitle stops writing titles into the titlebar. resetTitleLock sets it
     * back to false.
     */
    private boolean titleLocked;
    /**
     * Time of the last resumeWeb in milliseconds. It is 0 after pauseWeb and before any resume.
     */
    private long resumeTimestamp = 0;
    /**
     * Set by the layout listener while the soft keyboard takes more than 128 px, so that the
     * keyboard closing is acted on only once.
     */
    private boolean keyboardShown = false;

    @InjectView(id = R.id.search_browser_rootview)
    private ViewGroup searchRootView;

    @InjectView(id = R.id.video_container)
    private FrameLayout videoContainer;

    @InjectView(id = R.id.search_browser_view)
    private SearchBrowserView searchBrowser;

    @InjectView(id = R.id.progress)
    private FasterProgressBar progressBar;

    @InjectView(id = R.id.mask)
    private View maskView;

    @InjectView(id = R.id.titlebar)
    private Titlebar titlebar;

    @InjectView(id = R.id.network_link_error_view)
    private NetworkLinkErrorView errorView;

    private View emptyView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Url of the latest load request. It is kept even when the request is skipped, so the refresh
     * button reloads it.
     */
    private String currentUrl;
    /**
     * Url last actually sent to the browser. It is compared ignoring case to skip repeat loads.
     */
    private String lastLoadedUrl;
    /**
     * Latest title from the browser. It is stored whether or not the titlebar shows it, so it can
     * be restored when the keyboard closes.
     */
    private String pageTitle;
    private boolean isForced;
    private boolean keepHistory;
    private boolean resetNeeded;
    /**
     * True from a load error until the next load or refresh. While it is true, page start and
     * finish leave the error view shown and the browser hidden.
     */
    private boolean loadFailed;
    /**
     * Armed by every load request and consumed by the first page finish or error that follows,
     * which clears the browser's back history.
     */
    private boolean pendingHistoryClear;

    public WebPageHolder(View contentView) {
        super(contentView);
        context = getView().getContext();
    }

    @Override
    protected void onSetup(WebPageCallback... args) {
        // The first setup argument becomes the callback. Setup with no arguments throws, and a
        // null callback makes every forwarded event throw.
        callback = args[0];

        initWebView();
        applyLayerType();
    }

    @Override
    public void onBind(int position, Void data) {
    }

    /**
     * Detaches and destroys the browser, then drops the field. Afterwards the null checks in
     * pause, resume and the page events skip the browser, and the layout listener unregisters
     * itself on its next call.
     */
    public void destroyWebView() {
        ((ViewGroup) searchBrowser.getParent()).removeView(searchBrowser);
        searchBrowser.destroy();
        searchBrowser = null;
    }

    /**
     * An alpha below 0.1 hides the mask outright instead of drawing it faintly. For example, 0.05
     * sets the mask GONE, while 0.5 shows it at half opacity.
     */
    public void setMaskAlpha(float alpha) {
        if (alpha < 0.1f) {
            if (maskView.getVisibility() != View.GONE) {
                maskView.setVisibility(View.GONE);
                maskView.invalidate();
            }
        } else {
            if (maskView.getVisibility() != View.VISIBLE) {
                maskView.setVisibility(View.VISIBLE);
            }
            maskView.setAlpha(alpha);
        }
    }

    /**
     * Before KitKat, the browser and the holder's root view are switched to software layers. The
     * check on the browser's layer type skips the switch once it has been made.
     */
    public void applyLayerType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (searchBrowser.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                searchBrowser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Starts a fresh POST load of the data, not a reload. A url matching the last loaded one is
     * therefore not sent again, and this returns false.
     */
    public boolean loadWithData(String url, byte[] data) {
        keepHistory = false;
        resetNeeded = false;
        return loadInternal(url, data, false);
    }

    private boolean loadInternal(String url, byte[] data, boolean reload) {
        return loadUrlWith(url, false, true, data, reload);
    }

    private boolean loadUrlWith(String url, boolean forced, boolean isPost, byte[] postData, boolean reload) {
        // These fields are set before the repeat check, so a skipped load still arms the history
        // clear and resets loadFailed. For example, with lastLoadedUrl "X/Page", a request for
        // "x/PAGE" is skipped unless reload is true.
        currentUrl = url;

        this.isForced = forced;
        pendingHistoryClear = true;
        loadFailed = false;

        // Loads only when the url differs from the last one, unless a reload is requested
        if (!TextUtils.isEmpty(currentUrl) && (reload || lastLoadedUrl == null || !lastLoadedUrl.equalsIgnoreCase(currentUrl))) {
            if (isPost) {
                searchBrowser.postUrl(currentUrl, postData);
            } else {
                searchBrowser.loadUrl(currentUrl);
            }

            // Only a load that was actually sent updates lastLoadedUrl.
            lastLoadedUrl = currentUrl;
            return true;
        }

        return false;
    }

    protected String handleAppScheme(String promptText, String promptUrl, String promptData) {
        Uri uri = Uri.parse(promptUrl);
        String scheme = uri.getScheme();
        if (TextUtils.equals(scheme, "app")) {
            String host = uri.getHost();
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() > 0) {
                if (TextUtils.equals("page", host)) {
                    callback.onPageRequest(segments);
                    return host;
                } else if (TextUtils.equals("toast", host)) {
                    callback.onToast(segments.get(0));
                    return host;
                } else if (TextUtils.equals("copy", host)) {
                   callback.onCopyText(segments.get(0));
                   return host;
                } else if (TextUtils.equals("action", host)) {
                    // An action whose first segment is closewindow, in any letter case, closes the
                    // window instead of being forwarded.
                    if (!TextUtils.isEmpty(segments.get(0)) && TextUtils.equals(segments.get(0).toLowerCase(Locale.US), "closewindow")) {
                        callback.onCloseWindow();
                    } else {
                        callback.onActionRequest(segments);
                    }
                    return host;
                }
            }
        }

        return null;
    }

    /**
     * Registers this holder as the browser's controller and activity interface, so the browser
     * reports its events through the overridden methods below.
     */
    private void initWebView() {
        searchBrowser.setFasterProgressBar(progressBar);
        searchBrowser.setWebViewController(this);
        searchBrowser.setActivityIntf(this);

        setupRefreshButton();
        setupKeyboardListener();
    }

    @Override
    @OnClick(ids = @ViewIds(ids = {R.id.back, R.id.right_btn_layout}))
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            callback.onBackRequested();
            break;
        case R.id.right_btn_layout:
            // The button does nothing while rightButtonAction is not set.
            if (rightButtonAction != null) {
                rightButtonAction.run();
            }
            break;
        }
    }

    /**
     * Refresh reloads currentUrl by GET directly, bypassing loadUrlWith, so lastLoadedUrl and
     * pendingHistoryClear stay unchanged. Clearing loadFailed lets the coming page events show the
     * browser again.
     */
    private void setupRefreshButton() {
        errorView.setRefreshBtnClickListener(new NetworkLinkErrorView.OnRefreshClickListener() {

            @Override
            public void onRefresh() {
                if (!TextUtils.isEmpty(currentUrl)) {
                    loadFailed = false;
                    searchBrowser.loadUrl(currentUrl);
                }
            }
        });
    }

    /**
     * A prompt carrying a handled app: url is answered with the host name and consumed. Any other
     * prompt returns false and is left unhandled here.
     */
    @Override
    public boolean handleJsPrompt(WebView view, String promptText, String promptUrl, String promptData,
            JsPromptResult result) {
        String handled = handleAppScheme(promptText, promptUrl, promptData);
        if (!TextUtils.isEmpty(handled)) {
            result.confirm(handled);
            return true;
        }

        return false;
    }

    public void onReady() {
    }

    /**
     * Resets the resume time, pauses the browser only while it is visible, and closes any
     * fullscreen video.
     */
    public void pauseWeb() {
        resumeTimestamp = 0;

        if (searchBrowser != null && searchBrowser.getVisibility() == View.VISIBLE) {
            searchBrowser.onPause();
        }

        if (hasCustomView()) {
            hideCustomView();
        }
    }

    public void resetTitleLock() {
        titleLocked = false;
        dismissPopups();
    }

    /**
     * Records the resume time, resumes a visible browser, and closes the video and menu popups.
     */
    public void resumeWeb() {
        resumeTimestamp = System.currentTimeMillis();

        if (searchBrowser != null && searchBrowser.getVisibility() == View.VISIBLE) {
            searchBrowser.onResume();
        }

        dismissPopups();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        return callback.handleUrl(url);
    }

    /**
     * The titlebar shows the url until a title arrives. The browser is made visible only when no
     * error is pending and the network is available; otherwise its visibility stays as it was.
     */
    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        if (errorView != null && !loadFailed) {
            errorView.setVisibility(View.INVISIBLE);
        }

        titlebar.setTitle(url);

        if (searchBrowser != null && !loadFailed && NetworkUtil.isNetworkAvailable(context)) {
            searchBrowser.setVisibility(View.VISIBLE);
        }

        callback.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (errorView != null && !loadFailed) {
            errorView.setVisibility(View.INVISIBLE);
        }

        if (searchBrowser != null && !loadFailed) {
            searchBrowser.setVisibility(View.VISIBLE);
        }

        // The first finish after a load request clears back history and reports the last loaded
        // url, the finished url and keepHistory to onSearchRequest. Later finishes of the same
        // load skip this step.
        if (searchBrowser != null && pendingHistoryClear) {
            searchBrowser.clearHistory();
            pendingHistoryClear = false;
            callback.onSearchRequest(lastLoadedUrl, url, keepHistory);
        }

        callback.onPageFinished(view, url);
    }

    /**
     * Marks the load as failed, so later page events leave the browser hidden. It also consumes a
     * pending history clear, but without the onSearchRequest report that onPageFinished makes.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadFailed = true;

        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.requestFocus();
        }

        if (searchBrowser != null) {
            searchBrowser.setVisibility(View.INVISIBLE);
        }

        if (searchBrowser != null && pendingHistoryClear) {
            searchBrowser.clearHistory();
            pendingHistoryClear = false;
        }
        callback.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * pageTitle is updated and the callback is told even while the title is locked.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!titleLocked) {
            titlebar.setTitle(title);
        }

        pageTitle = title;
        callback.onReceivedTitle(view, title);
    }

    /**
     * Each popup is dismissed only while it is showing, and exceptions from dismiss are ignored. A
     * popup that is not showing keeps its reference.
     */
    public void dismissPopups() {
        if (videoPopup != null && videoPopup.isShowing()) {
            try {
                videoPopup.dismiss();
            } catch (Exception e) {
            }

            videoPopup = null;
        }

        if (menuPopup != null && menuPopup.isShowing()) {
            try {
                menuPopup.dismiss();
            } catch (Exception e) {
            }

            menuPopup = null;
        }
    }

    /**
     * Treats the soft keyboard as open when the root view's height exceeds the visible window
     * frame's height by more than 128 px. For example, a 1920 px root with a visible frame from 0
     * to 1000 gives 920, so the keyboard counts as open. When the keyboard changes back to closed,
     * focus moves from the titlebar to the browser and the titlebar shows the page title again.
     */
    private final void setupKeyboardListener() {
        searchRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // After destroyWebView, the listener removes itself and stops measuring.
                if (searchBrowser == null) {
                    searchRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    return;
                }

                Rect r = new Rect();
                searchRootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = searchRootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                if (keypadHeight > 128) {
                    // keyboard is opened
                    keyboardShown = true;
                } else if (keyboardShown) {
                    keyboardShown = false;
                    searchBrowser.requestFocus();
                    titlebar.clearFocus();
                    titlebar.setTitle(pageTitle);
                }
            }
        });
    }

    /**
     * The customViewCallback parameter shadows the field. While a custom view is already showing,
     * a new request that carries a callback is refused by telling that callback the view was
     * hidden. Otherwise the view fills the video container and keeps the screen on.
     */
    @Override
    public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback) {
        if (view != null) {
            if (customView != null && customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            } else {
                customView = view;
                this.customViewCallback = customViewCallback;
                if (videoContainer != null) {
                    videoContainer.addView(customView, FULL_SCREEN_PARAMS);
                    videoContainer.setVisibility(View.VISIBLE);
                }
                customView.setKeepScreenOn(true);
            }
        }
    }

    /**
     * Undoes showCustomView: stops keeping the screen on, hides and removes the view, and clears
     * the field. The stored callback is told only before KitKat, and errors from the removal or
     * the callback are ignored.
     */
    @Override
    public void hideCustomView() {
        if (customView != null) {
            customView.setKeepScreenOn(false);
            customView.setVisibility(View.GONE);

            try {
                if (videoContainer != null) {
                    videoContainer.removeView(customView);
                    videoContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            customView = null;

            if (customViewCallback != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Throwable t) {
                }
            }
        }
    }

    @Override
    public Bitmap getPosterImage() {
        return null;
    }

    @Override
    public View getLoadingView() {
        if (emptyView == null) {
        }

        return emptyView;
    }

    private boolean hasCustomView() {
        return customView != null;
    }
}
