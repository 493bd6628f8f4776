/*
 * Facebook LoginButton that reports each click to a LoginClickCallback before deciding whether its
 * own login runs. When a current access token with a non-empty value exists, the callback gets
 * that token and the normal click handling is skipped. Otherwise the callback gets null and the
 * base click handling proceeds.
 */
package com.zendara.sdk.im.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.widget.LoginButton;

public class MyLoginButton extends LoginButton {
	public interface LoginClickCallback {
		void onLoginClick(String accessToken);
	}

	/**
	 * Optional; while null, clicks are handled only by the base button.
	 */
	private LoginClickCallback loginCallback;

	public MyLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStyle(int style) {
	}

	@Override
	protected boolean a() {
		return true;
	}

	public void setLoginClickCallback(LoginClickCallback callback) {
		this.loginCallback = callback;
	}

	@Override
	protected void a(View v) {
		AccessToken token = AccessToken.getCurrentAccessToken();

		if (token != null) {
			String accessToken = token.b();

			// An empty token falls through to a normal
			// login. Otherwise the callback gets the token and the base click is skipped.
			if (TextUtils.isEmpty(accessToken)) {
				getLoginManager().b();
			} else {
				if (loginCallback != null) {
					loginCallback.onLoginClick(accessToken);
				}

				return;
			}
		}

		// Reached when there is no current token, or an empty one after the login manager call
		// above; null tells the callback that the base login is about to run.
		if (loginCallback != null) {
			loginCallback.onLoginClick(null);
		}

		super.a(v);
	}
}
