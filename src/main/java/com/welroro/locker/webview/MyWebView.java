/*
 * Wraps a WebView with JavaScript and DOM storage turned on, and routes its page events to a
 * loading view, a title view, an error view and one OnPageLoadListener. The private WebViewClient
 * and WebChromeClient are installed by initSettings from the constructor. They share mLoadFailed
 * and mLastUrl. After a failure, the next received title becomes the poor-network message, and
 * reload loads the recorded URL. While the error view is visible, back navigation is reported as
 * unavailable.
 */
package com.welroro.locker.webview;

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

public class MyWebView extends SafeWebView {
	private Context mContext;
	private TextView mTitleView;
	private View mLoadingView;
	private View mErrorView = null; 
	private String mLastUrl = null;
	private boolean mLoadFailed = false;
	private boolean mPageFinished = false;
	private boolean mTitleLocked = false;
	private OnPageLoadListener mPageLoadListener;
	
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The two client fields are already built here, because field initializers run right after
		// super() and before the constructor body.
		initSettings();
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		clearHistory();
	}
	
	
	@Override
	public boolean canGoBack() {
		// Callers see false while the error view shows, whatever the history holds.
		if(mErrorView != null && mErrorView.getVisibility() == View.VISIBLE) {
			return false;
		}
		
		return super.canGoBack();
	}
	
	public interface OnPageLoadListener {
		void onPageStarted2(String url);
		void onProgressChanged2(String url, int newProgress);
		void onPageFinished2(String url);
		void onReceivedError2(String url);
	}
	
	/******WebViewClient*******/
	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(mLoadingView != null) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			if(mPageLoadListener != null) {
				mPageLoadListener.onPageStarted2(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
			
			mPageFinished = true;
			if(mPageLoadListener != null) {
				mPageLoadListener.onPageFinished2(url);
			}
		}
		
		// Keeps the view's current URL only when it starts with http, blanks the page, shows the
		// error view and sets mLoadFailed for onReceivedTitle to consume. The listener gets
		// failingUrl, which can differ from the URL kept for reload.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
			//只记录 http 链接，供 reload 重新加载
        	if(getUrl() != null && getUrl().startsWith("http")) {
        		mLastUrl = getUrl();
        	}
        	loadData("", "text/html", "UTF-8");
        	
        	if(mErrorView != null) {
        		mErrorView.setVisibility(View.VISIBLE);
        	}
        	mLoadFailed = true;
        	
        	if(mPageLoadListener != null) {
				mPageLoadListener.onReceivedError2(failingUrl);
			}
		}
		
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mPageFinished = false;
			return super.shouldOverrideUrlLoading(view, url);
		}
	};
	
	/*****WebChromeClient*****/
	private final WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if(mPageLoadListener != null) {
				mPageLoadListener.onProgressChanged2(view.getUrl(), newProgress);
			}
		}

		// The first title after an error is replaced by the poor-network text and clears
		// mLoadFailed, so later titles show as sent. A locked title leaves the flag set.
		@Override
		public void onReceivedTitle(WebView view, String title) {
			if(!mTitleLocked && mTitleView != null) {
				if(mLoadFailed) {
					mTitleView.setText(mContext.getResources().getString(R.string.err_net_poor));
					mLoadFailed = false;
				}
				else if(mTitleView != null){
					mTitleView.setText(title);
				}
			}
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}
	};
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initSettings() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		setWebViewClient(mWebViewClient);
		setWebChromeClient(mWebChromeClient);
		setHorizontalScrollbarOverlay(true);
	}
	
	@Override
	public void reload() {
		if(mLastUrl != null) {
			loadUrl(mLastUrl);
		}
	}
	
	/** The view that shows each page's title, or the poor-network message after an error. */
	public void setTitleView(TextView titleView) {
		mTitleView = titleView;
	}

	/** The view shown when a page fails to load. */
	public void setErrorView(View errorView) {
		mErrorView = errorView;
	}

	public void setOnPageLoadListener(OnPageLoadListener listener) {
		mPageLoadListener = listener;
	}
}
