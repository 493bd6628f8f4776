package com.zendara.tools.locker.ui;

import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A WebView that posts as a browser does: the request goes to the server with the cookies that
 * CookieManager holds for the URL, and the page it answers is kept. Page scripts are not run; a
 * test hands their prompt() calls to the view's chrome client with {@link #prompt}.
 */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {
    public String postedUrl;
    public byte[] postedData;
    public int status;
    public String page;

    @Implementation
    protected void postUrl(String url, byte[] postData) throws Exception {
        postedUrl = url;
        postedData = postData;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(postData);
        }
        status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The prompt() messages of the page, in page order. */
    public String prompt(int index) {
        Matcher m = Pattern.compile("prompt\\('([^']*)'\\)").matcher(page);
        for (int i = 0; i <= index; i++) {
            m.find();
        }
        return m.group(1);
    }

    /** Hands one prompt() call of the page to the chrome client; returns what the page would get. */
    public static String prompt(WebView view, String message) {
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        PostingWebViewShadow shadow = org.robolectric.shadow.api.Shadow.extract(view);
        shadow.getWebChromeClient().onJsPrompt(view, shadow.postedUrl, message, "", result);
        return answer[0];
    }

    /** The page's form action for this gift, resolved against the posted URL. */
    public String exchangeUrl(String giftId) throws Exception {
        return new URL(new URL(postedUrl), "/v1/gift/exchange?id=" + giftId).toString();
    }
}
