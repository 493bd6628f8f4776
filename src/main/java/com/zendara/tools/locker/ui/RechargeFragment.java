/*
 * Hosts a web page in the fragment with loading and failure overlays. The web view and overlays
 * are kept across view recreation and re-parented into each new root. loadUrl packs locale, mcc,
 * app id, client id and a timestamp into one encoded p field, syncs cookies and POSTs it to the
 * gift list URL. The web view tracks a load state that drives the overlays, opens exchange URLs in
 * a separate browser after a login check, and answers app: prompts from page script. onResume
 * reloads when no load has happened or the last one failed, and releasing a touch on the failure
 * view reloads too.
 */
package com.zendara.tools.locker.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.track.LockerTracker;
import com.zendara.tools.util.CookieUtils;
import com.zendara.tools.util.UrlUtils;
import com.welroro.locker.webview.SafeWebView;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.request.RequestParams;
import com.renvaza.credit.sdk.request.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.interlaken.common.util.TelephonyUtils;

public class RechargeFragment extends Fragment implements View.OnTouchListener {

    /**
     * Kept across onCreateView calls so the loaded page survives view recreation. It is created
     * once with the activity as context.
     */
    private RechargeWebView webView;
    private View loadingView;
    private View refreshIcon;
    private View refreshButton;
    private View failureView;

    /**
     * Created lazily in startRotation and reused; cancel stops it without discarding it.
     */
    private ObjectAnimator rotateAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.recharge_fragment, container, false);
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (webView == null) {
            webView = new RechargeWebView(getActivity());
        }
        // A view can have only one parent, so the retained instance is removed from the previous
        // root first. addView would throw otherwise.
        detachFromParent(webView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(webView, params);
        if (loadingView == null) {
            loadingView = inflater.inflate(R.layout.market_loading, null);
            refreshIcon = loadingView.findViewById(R.id.refresh_rotate);
        }
        detachFromParent(loadingView);
        rootView.addView(loadingView);
        if (failureView == null) {
            failureView = inflater.inflate(R.layout.market_loading_failure, rootView, false);
            refreshButton = failureView.findViewById(R.id.click_to_refresh);
            // Touches on the failure view go to onTouch, which tints the refresh button and
            // reloads on release.
            failureView.setOnTouchListener(this);
        }
        detachFromParent(failureView);
        rootView.addView(failureView);
        loadingView.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        // Increments tracker counter 1034 each time the view is created.
        LockerTracker.recordIncrement(rootView.getContext(), 1034);
        return rootView;
    }

    /**
     * Does nothing when the fragment is detached, the URL cannot be resolved or the web view has
     * not been created yet.
     */
    public void loadUrl() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String url = resolveUrl();
        if (url == null || webView == null) {
            return;
        }
        // 参数
        String mcc = TelephonyUtils.getMcc(getActivity());
        String lang = null;
        String country = null;
        Locale locale = Locale.getDefault();
        if (locale != null) {
            try {
                lang = locale.getLanguage();
                country = locale.getCountry();
            } catch (Exception e) {
            }
        }
        // Language and country are joined with an underscore, e.g. en and US give en_US. With an
        // empty country only the language is sent.
        String language = lang;
        if (!TextUtils.isEmpty(country)) {
            language += "_" + country;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mcc", mcc);
        params.put("lang", language);
        params.put("app_id", "YOUR_APP_ID");
        // client_id is added only when the id manager returns a non-empty value.
        String clientId = CidManager.getCid(activity);
        if (!TextUtils.isEmpty(clientId)) {
            params.put("client_id", clientId);
        }
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // RequestParams.encode serialises the map and UrlUtils.encryptAndEncode turns it into the
        // single p field. The same body is given to the cookie sync before being posted as bytes.
        String postBody = "p=" + UrlUtils.encryptAndEncode(RequestParams.encode(params));

        CookieUtils.syncCookies(activity, postBody);
        webView.postUrl(url, postBody.getBytes());
    }

    private class RechargeWebView extends SafeWebView {

        /**
         * Load state: 4 before any load, 1 while a page loads, 2 after an error on the current
         * URL, 3 once content is shown. isReloadable allows a reload only from 2 or 4.
         */
        public int state = 4;

        private WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Exchange URLs are consumed here. Anything else falls to the default, which lets
                // the web view load it.
                return handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // History is cleared after every finish or error, so back navigation cannot return
                // to earlier pages.
                clearHistory();
                if (url != null && url.equals(view.getUrl())) {
                    // Only callbacks for the view's current URL count. A finish after a clean
                    // start (state 1) shows the page. After an error (state 2) it shows the
                    // failure overlay, and a repeat finish in state 3 changes nothing.
                    if (state == 1) {
                        state = 3;
                        showWebContent();
                    } else if (state != 3) {
                        showFailure();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                clearHistory();
                // This only marks the failure; the overlay switches in onPageFinished, which then
                // sees state 2.
                if (failingUrl != null && failingUrl.equals(view.getUrl())) {
                    state = 2;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start resets the state to 1 and shows the loading overlay, hiding any
                // failure overlay.
                state = 1;
                showLoading();
            }
        };

        private final WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                    String defaultValue, JsPromptResult result) {
                // Page script calls prompt() with an app: URL as the message. A non-empty result
                // confirms the prompt with the handled host name, so the script gets that value
                // back and no dialog appears.
                String handled = handleAppUrl(url, message, defaultValue);
                if (!TextUtils.isEmpty(handled)) {
                    result.confirm(handled);
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        };

        private boolean handleUrl(String url) {
            // The page URL is lowercased and tested for containing the exchange URL.
            String exchangeUrl = UrlBuilder.buildExchangeUrl(getContext());
            final boolean handled = url != null
                    && url.toLowerCase(Locale.US).contains(exchangeUrl);
            // A matching URL is reported handled even when login is still needed, so the web view
            // never loads it itself.
            if (handled) {
                Activity activity = getActivity();
                if (activity != null && ensureLoggedIn(activity, url)) {
                    BrowserViewActy.launchDefault(activity, url);
                }
            }
            return handled;
        }

        /**
         * Without an active account this opens the login screen with a recharge reason and the
         * URL. It returns false, so the browser is not opened yet.
         */
        private boolean ensureLoggedIn(Activity activity, String url) {
            AccountInfo accountInfo = AccountInfo.findActive(activity);
            if (accountInfo != null) {
                return true;
            } else {
                LockerCoinsActivity
                        .launchLoginWithReason(activity,
                                getText(R.string.login_reason_recharge), url);
                return false;
            }
        }

        public RechargeWebView(Context context) {
            super(context);
            WebSettings webSettings = getSettings();
            // JavaScript is needed for the page's prompt() calls that onJsPrompt answers.
            webSettings.setJavaScriptEnabled(true);
            setWebViewClient(webClient);
            setWebChromeClient(chromeClient);
        }

        public boolean isReloadable() {
            return state == 2 || state == 4;
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        if (view == failureView) {
            Drawable background = refreshButton.getBackground();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (background != null) {
                        background.setColorFilter(0x2A000000, PorterDuff.Mode.SRC_ATOP);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (background != null) {
                        background.clearColorFilter();
                    }
                    // Release reloads the page, while cancel only removes the tint.
                    loadUrl();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (background != null) {
                        background.clearColorFilter();
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only when nothing has loaded yet (state 4) or the last load failed
        // (state 2). A page that is shown or still loading is kept.
        if (webView != null && webView.isReloadable()) {
            loadUrl();
        }
    }

    private void showLoading() {
        startLoading();
        if (failureView != null) {
            failureView.setVisibility(View.GONE);
        }
    }

    private void showWebContent() {
        stopLoading();
        if (failureView != null) {
            failureView.setVisibility(View.GONE);
        }
    }

    private void showFailure() {
        stopLoading();
        if (failureView != null) {
            failureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * refreshIcon is set together with loadingView in onCreateView. Checking it therefore also
     * guards loadingView before the view exists.
     */
    private void startLoading() {
        if (refreshIcon != null) {
            loadingView.setVisibility(View.VISIBLE);
            startRotation();
        }
    }

    private void stopLoading() {
        if (refreshIcon != null) {
            stopRotation();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void startRotation() {
        refreshIcon.setVisibility(View.VISIBLE);
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, View.ROTATION, 0f, 360f);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        // Skipped while already running, so repeated page starts do not restart the spin from 0
        // degrees.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    private void stopRotation() {
        refreshIcon.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    private static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private String resolveUrl() {
        Activity activity = getActivity();
        if (activity != null) {
            return UrlBuilder.buildGiftListUrl(activity.getApplicationContext());
        }
        return null;
    }

    /**
     * Only codes 1 and 2 show a toast. Other codes, or a detached fragment, show nothing.
     */
    public void showToastForCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            Activity activity = getActivity();
            if (activity != null) {
                if (code.equals("1")) {// 金币不足的情况
                    Toast.makeText(activity, R.string.toast_insufficient_coins,
                            Toast.LENGTH_SHORT).show();
                } else if (code.equals("2")) {// 库存不足的情况
                    Toast.makeText(activity, R.string.toast_out_of_stock,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    protected String handleAppUrl(String url, String message, String defaultValue) {
        Uri uri = Uri.parse(message);
        String handled = null;
        if (TextUtils.equals(uri.getScheme(), "app")) {
            String host = uri.getHost();
            List<String> params = uri.getPathSegments();
            if (params != null && params.size() > 0) {
                if (TextUtils.equals("page", host)) {
                    handled = host;
                } else if (TextUtils.equals("toast", host)) {
                    showToastForCode(params.get(0));
                    handled = host;
                } else if (TextUtils.equals("action", host)) {
                    if (!TextUtils.isEmpty(params.get(0))
                            && TextUtils
                            .equals(params.get(0).toLowerCase(Locale.US), "closewindow")) {
                    }
                    handled = host;
                }
            }
        }
        return handled;
    }
}
