/*
 * Callbacks the social login fragment fires as a login moves through steps, fails or succeeds.
 */
package com.zendara.sdk.im.fragment;

import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;

public interface LoginFragmentCallback {
	void onLoginStep(int step);
	void onLoginProgress(int percent);
	void onLoginError(int errorCode);
	void onLoginSuccess(AccountInfo info);
	void onAuthRequired();
}
