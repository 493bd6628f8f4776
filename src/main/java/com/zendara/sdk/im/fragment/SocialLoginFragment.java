/*
 * Shows a Facebook button and a Google button and turns either sign-in into an account
 * registration through AccountApi. A Facebook token arrives from MyLoginButton's click callback
 * when one already exists, or from the LoginManager callback after the Facebook login flow. A
 * Google token comes from an account pick followed by a background GoogleTokenTask, or from a
 * recovery activity's result. Both paths end in registerAccount, which saves the returned
 * AccountInfo, broadcasts completion and calls onLoginSuccess. Steps, progress and error codes go
 * to the optional LoginFragmentCallback, and onCreate must run first because it builds apiClient
 * and callbackManager.
 */
package com.zendara.sdk.im.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendara.sdk.im.BroadcastSender;
import com.zendara.sdk.im.ResourceIds;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.api.account2.AccountApi;
import com.zendara.sdk.im.util.DialogUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.f;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.Arrays;

import org.interlaken.common.net.NetworkUtil;
import org.json.JSONObject;

public class SocialLoginFragment extends Fragment implements View.OnClickListener {
	/**
	 * Fetches a Google OAuth token for one account off the main thread; the pre- and post-execute
	 * hooks run on the UI thread, and onPostExecute is skipped once onDestroy has cancelled the
	 * task.
	 */
	private class GoogleTokenTask extends AsyncTask<Void, Void, String> {
		Activity activity;
		String accountName;

		GoogleTokenTask(Activity activity, String accountName) {
			this.activity = activity;
			this.accountName = accountName;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Step 2 is reported on the UI thread before the background fetch starts.
			if (listener != null) {
				listener.onLoginStep(2);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchToken();
		}

		@Override
		protected void onPostExecute(String token) {
			onTokenFetched(token);
		}

		/**
		 * A null first token, or a failure in the first request, yields null; a failure while
		 * handing the token back is ignored and the second request still runs.
		 */
		protected String fetchToken() {
			try {
				// Request a token, hand it back to the auth utility, then request again.
				String token = requestToken();
				
				if (token != null) {
					try {
						GoogleAuthUtil.a(activity, token);
					} catch (Exception e) {

					}

					return requestToken();
				}
			} catch (Exception e) {
				
			}

			return null;
		}

		/**
		 * A null token from any failure ends the Google path silently with no error callback,
		 * though a recovery activity may already have been started through handleAuthError.
		 */
		protected void onTokenFetched(String token) {
			if (token != null) {
				loginWithGoogle(token);
			}
		}

		/**
		 * IOException propagates to fetchToken's catch; a recoverable error tells the listener and
		 * starts recovery on the UI thread; any other Google auth error just gives null.
		 */
		protected String requestToken() throws IOException {
			try {
				return GoogleAuthUtil.getToken(activity, accountName,
						"oauth2:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
								+ ":api_scope:https://www.googleapis.com/auth/plus.login profile");
			} catch (UserRecoverableAuthException e) {
				if (listener != null) {
					listener.onAuthRequired();
				}
				
				handleAuthError(e);
			} catch (GoogleAuthException e) {
				
			}

			return null;
		}
	}
	
	/**
	 * Optional; every call on it is null-checked, so events are dropped while it is unset.
	 */
	private LoginFragmentCallback listener;
	private MyLoginButton loginButton;
	private Button googleButton;
	private CallbackManager callbackManager;
	private int buttonStyle;
	private Dialog errorDialog;
	private boolean hideGoogleButton;
	/**
	 * Google account used for the token fetch; while null, fetchGoogleToken opens the account
	 * picker instead.
	 */
	private String accountName;
	/**
	 * Kept so onDestroy can cancel a fetch still in flight.
	 */
	private GoogleTokenTask tokenTask;
	private AccountApi apiClient;
	/**
	 * Both stay null when the no-arg constructor is used and are passed unchanged to
	 * registerAccount.
	 */
	private String clientId;
	private String appKey;
	
	public SocialLoginFragment() {
		
	}
	
	public SocialLoginFragment(String clientId, String appKey) {
		this.clientId = clientId;
		this.appKey = appKey;
	}
	
	public void setListener(LoginFragmentCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		apiClient = new AccountApi(getActivity().getApplicationContext());
		// callbackManager must exist before a Facebook result reaches the last branch of
		// onActivityResult.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// A success without a non-empty token is reported as error -100 and no
				// registration is attempted.
				if (loginResult == null || loginResult.getAccessToken() == null || TextUtils.isEmpty(loginResult.getAccessToken().b())) {
					if (listener != null) {
						listener.onLoginError(-100);
					}
				} else {
					String accessToken = loginResult.getAccessToken().b();
					
					loginWithFacebook(accessToken);
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				// Only errors of type f become -100; any other Facebook error is dropped without
				// notice.
				if (error instanceof f) {
					if (listener != null) {
						listener.onLoginError(-100);
					}
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(ResourceIds.LayoutIds.login_fragment, container, false);
		
		loginButton = (MyLoginButton) root.findViewById(ResourceIds.ViewIds.facebook_login_button);
		// setFragment starts the Facebook login from this fragment, so its result comes back
		// through onActivityResult and on to callbackManager.
		loginButton.setFragment(this);
		loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		loginButton.setStyle(buttonStyle);
		loginButton.setLoginClickCallback(new MyLoginButton.LoginClickCallback() {
			@Override
			public void onLoginClick(String accessToken) {
				// Null means the button is falling through to its own Facebook login, whose result
				// arrives through the LoginManager callback instead; step 3 is reported either
				// way.
				if (accessToken != null) {
					loginWithFacebook(accessToken);
				}
				
				if (listener != null) {
					listener.onLoginStep(3);
				}
			}
		});
		
		googleButton = (Button) root.findViewById(ResourceIds.ViewIds.g_plus_sign_in_button);
		googleButton.setOnClickListener(this);
		
		if (hideGoogleButton) {
			googleButton.setVisibility(View.GONE);
		}
		
		return root;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Dismisses any Play Services dialog and cancels the token task with interruption, so its
		// onPostExecute does not run on a destroyed fragment.
		DialogUtils.dismissDialogSafely(errorDialog);
		
		if (tokenTask != null) {
			tokenTask.cancel(true);
			tokenTask = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1000 is the account chooser from pickGoogleAccount and 1001 the recovery intent from
		// handleAuthError; any other code belongs to the Facebook flow.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				// The chosen name is stored first because fetchGoogleToken would otherwise reopen
				// the chooser.
				accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				fetchGoogleToken();
			}			
		} else if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				
				if (extras != null) {
					String accessToken = extras.getString(AccountManager.KEY_AUTHTOKEN);
					
					if (accessToken != null) {
						// A recovered token goes straight to registration without another token
						// request.
						loginWithGoogle(accessToken);

						return;
					}
				}
				
				// An OK result without a token string ends as error -102; a non-OK result reports
				// nothing.
				if (listener != null) {
					listener.onLoginError(-102);
				}
			}
		} else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == ResourceIds.ViewIds.g_plus_sign_in_button) {
			// This guard recurs before any activity work because the fragment may be detached or
			// its activity closing.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			// The login broadcast goes out on every Google click, even when Play Services then
			// turns out to be unavailable.
			BroadcastSender.sendBroadcast(getActivity(), "com.zendara.user.login", null);

			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

			if (status != ConnectionResult.SUCCESS) {
				// An unrecoverable status does nothing at all; a recoverable one shows the Play
				// Services dialog.
				if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
					showPlayServicesDialog(status);
				}
			} else {
				pickGoogleAccount();
			}
		}
	}
	
	private void pickGoogleAccount() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		AccountManager manager = AccountManager.get(getActivity());
		Account[] accounts = manager
				.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);

		if (accounts != null) {
			// Exactly one Google account skips the chooser; zero or several open it, and its
			// result returns as request 1000.
			if (accounts.length == 1) {
				accountName = accounts[0].name;
				fetchGoogleToken();
			} else {
				// The fourth argument (alwaysPromptForAccount) is true, so the chooser is shown
				// even if an account was chosen before.
				Intent intent = AccountManager.newChooseAccountIntent(null,
						null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE },
						true, null, null, null, null);
				startActivityForResult(intent, 1000);
			}
		}
	}
	
	public void handleAuthError(final Exception e) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		// Called from the task's background thread, so the dialog or intent is started on the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// GooglePlayServicesAvailabilityException is a subclass of
				// UserRecoverableAuthException, so it must be tested first or its dialog branch
				// would never run.
				if (e instanceof GooglePlayServicesAvailabilityException) {
					int status = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
					showPlayServicesDialog(status);
				} else if (e instanceof UserRecoverableAuthException) {
					Intent intent = ((UserRecoverableAuthException) e).getIntent();
					startActivityForResult(intent, 1001);
				}				
			}
		});
	}
	
	private void showPlayServicesDialog(int status) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// Kept in errorDialog so onDestroy can dismiss it.
		errorDialog = GooglePlayServicesUtil
				.getErrorDialog(status, getActivity(), 1001);
		DialogUtils.showDialogSafely(errorDialog);
	}
	
	private void fetchGoogleToken() {
		// Example: on the first click with one account, pickGoogleAccount sets accountName and
		// calls back here, now taking the else branch; later calls reuse the stored name.
		if (accountName == null) {
			pickGoogleAccount();
		} else {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			
			if (NetworkUtil.isNetworkAvailable(getActivity()
					.getApplicationContext())) {
				// tokenTask is replaced on each fetch, so onDestroy cancels only the latest task.
				tokenTask = new GoogleTokenTask(getActivity(), accountName);
				tokenTask.execute();
			} else {
				if (listener != null) {
					// No network reports -101, the same code used when registration fails.
					listener.onLoginError(-101);
				}
			}
		}
	}
	
	private void loginWithFacebook(final String accessToken) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// The Facebook path sends the login broadcast here, since no click handler sent it.
		BroadcastSender.sendBroadcast(getActivity(), "com.zendara.user.login", null);
		
		if (listener != null) {
			// Progress 3 marks the Facebook path; the Google path reports 2.
			listener.onLoginProgress(3);
		}
		
		apiClient.registerAccount(clientId, appKey, accessToken, "newslocker", "1",
				new AccountApi.ExtendedAccountCallback(getActivity().getApplicationContext()) {
					@Override
					public void onError(Exception e) {
		        		if (listener != null) {
		        			listener.onLoginError(-101);
		        		}
					}
			
					@Override
					public void onAccountResult(int status, String prompt,
							AccountInfo info, JSONObject originalResult, Bundle extras) {
						// The account is saved before the done broadcast and onLoginSuccess, so it
						// is stored before anyone is told.
						info.save(context, true);
						
						BroadcastSender.sendBroadcast(context, "com.zendara.user.login.done", null);
						
						if (listener != null) {
							listener.onLoginSuccess(info);
						}
					}
		});
	}
	
	/**
	 * No "com.zendara.user.login" broadcast is sent here, because the Google button click already
	 * sent it.
	 */
	private void loginWithGoogle(final String accessToken) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (listener != null) {
			listener.onLoginProgress(2);
		}

		apiClient.registerAccount(clientId, appKey, accessToken, "newslocker", "1",
				new AccountApi.AccountCallback(getActivity().getApplicationContext()) {
			@Override
			public void onError(Exception e) {
        		if (listener != null) {
        			listener.onLoginError(-101);
        		}
			}
		
			@Override
			public void onAccountResult(int status, String prompt,
					AccountInfo info, JSONObject originalResult, Bundle extras) {
				info.save(context, true);
				
				BroadcastSender.sendBroadcast(context, "com.zendara.user.login.done", null);
				
				if (listener != null) {
					listener.onLoginSuccess(info);
				}
			}
		});
	}
}
