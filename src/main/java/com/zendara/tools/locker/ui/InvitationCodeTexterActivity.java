/*
 * Lets the user type an invitation code and submits it as a custom task record through
 * BatchTaskUploadRequest, with a spinning progress mask while waiting. A submit starts from the
 * image button or from the keyboard's done or enter action. The request is sent only after
 * CidManager reports a non-empty client id, and both outcomes are posted to the main handler. If
 * the first CreditInfo of a reply has an inviteStatus other than 1, the tip is marked shown, a
 * task-list change is broadcast and the screen closes with RESULT_OK; otherwise the error row
 * appears. Touching the title bar, or destroying the screen, also closes it with the current
 * resultCode.
 */
package com.zendara.tools.locker.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.core.app.App;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.process.ProcessBaseActivity;
import com.zendara.tools.locker.track.LockerTracker;
import com.renvaza.credit.sdk.BroadcastSender;
import com.renvaza.credit.sdk.InvitationCodeStore;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.task.BatchTaskUploadRequest;

import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class InvitationCodeTexterActivity extends ProcessBaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private EditText codeInput;

	private LinearLayout errorInfo;

	private ImageView submitButton;

	private View titleBar;

	/**
	 * Passed to setResult on every exit path in this class. It stays 0 unless an invitation is
	 * accepted.
	 */
	int resultCode = 0;

	private TextView coinsText = null;
	
	private InputMethodManager inputMethod = null;

	private View progressMask = null;
	
	private ImageView refreshIcon = null;

	/**
	 * Built on the first startRotate and reused afterwards. It turns once per second and repeats
	 * until cancelled.
	 */
	private ObjectAnimator rotateAnimator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_invitation_code);
		coinsText = (TextView) findViewById(R.id.tv_invite_friends_coins);
		// Shows the credit value of task type 9. getCoins gives -1 when that task is not found,
		// and -1 is then formatted as it is.
		int price = getCoins(9);
		coinsText.setText(String.format(Locale.US, getString(R.string.task_invite_friends_coin), price));
		codeInput = (EditText) findViewById(R.id.et_invite_friends);
		errorInfo = (LinearLayout) findViewById(R.id.ly_invite_error_info);
		submitButton = (ImageView) findViewById(R.id.iv_invite_friends);
		progressMask = findViewById(R.id.progress_mask);
		refreshIcon = (ImageView) findViewById(R.id.refresh_rotate);
		titleBar = findViewById(R.id.titlebar_layout);
		submitButton.setOnClickListener(this);
		titleBar.setOnTouchListener(this);
		inputMethod = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		codeInput.setOnKeyListener(new View.OnKeyListener() {
			// Records typing event 1041 only once per listener, at the first key release, however
			// many keys follow.
			private boolean reported;
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (!reported && event.getAction() == KeyEvent.ACTION_UP) {
					LockerTracker.recordIncrement(InvitationCodeTexterActivity.this, 1041);
					reported = true;
				}
				// Returning false lets each key reach the EditText as usual.
				return false;
			}
		});

		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean handled = false;
				// Both the soft keyboard's done action and an Enter key event submit. The null
				// check is there because event can be null for IME actions.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Nothing is submitted while the activity is finishing, but the action still
					// counts as handled.
					if (!isFinishing()) {
						submitCode();
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	public int getCoins(int taskId) {
		CreditTask task = CreditTask.findByType(getApplication(), taskId);
		return task != null ? task.credit : -1;
	}

	private void showProgress() {
		progressMask.setVisibility(View.VISIBLE);
		startRotate();
	}
	
	private void hideProgress() {
		stopRotate();
		progressMask.setVisibility(View.GONE);
	}
	
	private void startRotate() {
		refreshIcon.setVisibility(View.VISIBLE);
		if (rotateAnimator == null) {
			rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, View.ROTATION, 0f, 360f);
			rotateAnimator.setDuration(1000);
			rotateAnimator.setInterpolator(new LinearInterpolator());
			rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
		}
		// The isRunning check stops a second submit from restarting the turn at 0.
		if (!rotateAnimator.isRunning()) {
			rotateAnimator.start();
		}
	}

	private void stopRotate() {
		refreshIcon.setVisibility(View.GONE);
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
	}
	
	private void submitCode() {
		// Submit event 1042 is recorded before any check, so an empty submit still counts.
		LockerTracker.recordIncrement(this, 1042);
		String data = codeInput.getText().toString();
		final Context context = App.getInstance();
		// Without the App instance nothing else happens: no progress, no error row and no keyboard
		// change.
		if (context == null) {
			return;
		}
		// INVISIBLE keeps the error row's space, so the layout does not shift between attempts.
		errorInfo.setVisibility(View.INVISIBLE);
		showProgress();
		if (!TextUtils.isEmpty(data)) {
			TaskRecord.CustomRecord record = new TaskRecord.CustomRecord(data);
			final BatchTaskUploadRequest request = new BatchTaskUploadRequest(context, record) {

				@Override
				public void onFailure(Exception reason) {
					// The error row is only shown while the activity is alive, but the progress
					// mask is hidden in either case.
					if (isFinishing() == false) {
						errorInfo.setVisibility(View.VISIBLE);
					}
					hideProgress();
				}

				@Override
				public void onSuccess(ApiResponse<CreditInfo> data, Header[] headers) {
					List<CreditInfo> list = data.data;
					// An empty or missing list is handled as a failure and leaves the screen open.
					if (list != null && list.size() > 0) {
						CreditInfo info = list.get(0);
						// inviteStatus 1 is treated as a failure, and any other status counts as
						// success.
						if (info.inviteStatus == 1) {
							onFailure(null);
							return;
						}
						InvitationCodeStore.markTipShown(context);
						BroadcastSender.send(context, "action_tasklistchange");
						hideProgress();
						// Set and passed on before finish so that the caller receives RESULT_OK.
						resultCode = RESULT_OK;
						setResult(resultCode);
						finish();
					} else {
						onFailure(null);
					}
				}

			};
			// The request waits for the client id. Both send and onError are posted to the main
			// handler, so they are called on the main thread whatever thread reports the id.
			CidManager.fetchCid(context, new CidManager.CidCallback() {
				@Override
				public void onCid(String cid) {
					if (! TextUtils.isEmpty(cid)) {
						App.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								request.send();
							}
						});
					} else {
						App.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								request.onError(null);
							}
						});
					}
				}
			});
		} else {
			// An empty code fails at once, without any request.
			errorInfo.setVisibility(View.VISIBLE);
			hideProgress();
		}

		// The keyboard is hidden right after a submit starts, not when it ends.
		hideKeyboard();
	}

	private void hideKeyboard() {
		if (inputMethod != null) {
			try {
				inputMethod.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyboard();
		// Reports whatever resultCode holds at this point, so a RESULT_OK set earlier is kept.
		setResult(resultCode);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the submit image is registered with this listener.
		if (v == submitButton) {
			submitCode();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A release or cancel of a touch on the title bar closes the screen. Returning true
		// consumes every event, including the first down, which is what lets the later release
		// arrive here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			hideKeyboard();
			setResult(resultCode);
			finish();
			break;
		default:
			break;
		}

		return true;
	}

}
