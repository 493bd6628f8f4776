/*
 * Lets the host handle what SearchBrowserView does not show itself: full-screen custom views,
 * JavaScript prompts, and the poster and loading views used for video.
 */
package com.welroro.locker.news.browser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface CustomViewController {

    void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    /**
     * Return true once the prompt has been handled; false lets the view fall back to the default
     * WebChromeClient handling.
     */
    boolean handleJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result);

    void hideCustomView();

    Bitmap getPosterImage();

    View getLoadingView();
}
