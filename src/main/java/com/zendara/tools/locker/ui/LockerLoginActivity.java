/*
 * Shows a login screen hosting SocialLoginFragment, started for a result through start(). The
 * headline is either the caller's reason or a default message built from a credit amount. Progress
 * callbacks show a waiting dialog, which the success, error and auth-required callbacks dismiss.
 * On a successful login with a non-null account it finishes with RESULT_OK and returns its own
 * launch intent, so the extras the caller passed go back to onActivityResult; the back button
 * finishes with RESULT_CANCELED.
 */
package com.zendara.tools.locker.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendara.core.app.App;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.fragment.LoginFragmentCallback;
import com.zendara.sdk.im.fragment.SocialLoginFragment;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.process.ProcessBaseActivity;
import com.welroro.locker.inject.ContentView;
import com.welroro.locker.inject.InjectView;
import com.welroro.locker.inject.OnClick;
import com.welroro.locker.inject.ViewIds;
import com.welroro.locker.inject.ViewInjector;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.CreditTask;

import org.interlaken.common.util.ClientIdHelper;

@ContentView(layout = R.layout.locker_login_fragment)
public class LockerLoginActivity extends ProcessBaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.tv_win_coins_info)
	private TextView winCoinsInfoView;

	private static final String reasonExtraKey = App.qualifyWithPackage("extra.REASON");
	public static final String urlExtraKey = App.qualifyWithPackage("extra.URL");

	/**
	 * A null reason or url is left out of the intent, so onCreate reads null for it and falls back
	 * to the default headline. resultKey becomes the request code that the caller's
	 * onActivityResult receives.
	 */
	public static void start(Activity self, int resultKey, CharSequence reason, String url) {
		Intent intent = new Intent(self, LockerLoginActivity.class);
		if (reason != null) {
			intent.putExtra(reasonExtraKey, reason);
		}
		if (url != null) {
			intent.putExtra(urlExtraKey, url);
		}
		self.startActivityForResult(intent, resultKey);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		applyWindowFlags();
		super.onCreate(savedInstanceState);

		// winCoinsInfoView is never assigned in this class's code, so this call must fill it
		// before onCreate sets its text.
		ViewInjector.inject(this, this);

		// The credit shown in the default text comes from the credit task of type 10, or is 34
		// when no such task is found.
		CreditTask task = CreditTask.findByType(this, 10);

		final int credit;
		if (task == null) {
			credit = 34;
		} else {
			credit = task.credit;
		}

		CharSequence reason = getIntent().getCharSequenceExtra(reasonExtraKey);
		// For example, launchLoginWithReason passes the login_reason_recharge text, which is shown
		// as given, while launchLoginForRecharge passes null, so the sign_to_win_100 string with
		// the credit is shown.
		winCoinsInfoView.setText(reason != null ? reason : getString(R.string.sign_to_win_100, credit));

		// A new fragment is created on every onCreate and replaces whatever the login_fragment
		// container holds.
		loginFragment = new SocialLoginFragment(ClientIdHelper.getClientId(this), CidManager.getCid(this));
		getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment, loginFragment).commit();

		loginFragment.setListener(new LoginFragmentCallback() {

			@Override
			public void onLoginStep(int step) {
				// Only the step and progress values checked here show a dialog; any other value is
				// ignored.
				if (step == 2) {
					LockerLoginActivity.this.showDialog(getString(R.string.register_via_google_waiting));
				}
			}

			@Override
			public void onLoginProgress(int progress) {
				if (progress == 3) {
					LockerLoginActivity.this.showDialog(getString(R.string.register_via_facebook));
				} else if (progress == 2) {
					LockerLoginActivity.this.showDialog(getString(R.string.register_via_google));
				}
			}

			@Override
			public void onLoginSuccess(AccountInfo info) {
				LockerLoginActivity.this.dismissDialog();
				if (info != null) {
                    // The launch intent is returned as the result data, so urlExtraKey reaches the
                    // caller. A null info only dismisses the dialog and leaves the screen open.
                    LockerLoginActivity.this.setResult(RESULT_OK, LockerLoginActivity.this.getIntent());
                    LockerLoginActivity.this.finish();
				} 
			}

			@Override
			public void onLoginError(int error) {
				LockerLoginActivity.this.dismissDialog();
			}

			@Override
			public void onAuthRequired() {
				LockerLoginActivity.this.dismissDialog();
			}
		});
	}
	
    // Window layout flags; from KitKat on the status bar is translucent as well
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressWarnings("deprecation")
    private void applyWindowFlags() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = 67178240;
        } else {
            flags = 69376;
        }
        getWindow().addFlags(flags);
    }

	@Override
	@OnClick(ids = @ViewIds(ids = R.id.back))
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.back:
			// RESULT_CANCELED makes the caller skip all of its RESULT_OK handling.
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		}
	}

	private SocialLoginFragment loginFragment;

}
