/*
 * Shows a web page through a WebPageHolder and loads it together with an encoded block of device,
 * locale and client parameters. launch puts the URL in an extra and starts this screen for a
 * result. handleIntent runs on create and on each new intent: it builds and encodes the query,
 * syncs cookies with it, then hands the URL and the parameter bytes to loadWithData. The page
 * callback handles copy, toast, back and close requests, and toast code "1" closes the screen with
 * result code 5. Lifecycle calls are forwarded to the holder, and destroying the screen sends a
 * BatchTaskUploadRequest with no record.
 */
package com.zendara.tools.locker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zendara.core.app.App;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.process.ProcessBaseActivity;
import com.zendara.tools.locker.ui.viewpage.WebPageHolder;
import com.zendara.tools.util.CookieUtils;
import com.zendara.tools.util.UrlUtils;
import com.welroro.locker.inject.ContentView;
import com.welroro.locker.inject.ViewInjector;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.request.RequestParams;
import com.renvaza.credit.sdk.task.BatchTaskUploadRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.interlaken.common.util.SystemServices;
import org.interlaken.common.util.TelephonyUtils;

@ContentView(layout = R.layout.i_m_locker_page_webview)
public class BrowserViewActy extends ProcessBaseActivity {

	/**
	 * launch stores the URL under this key and handleIntent reads it back with the same key.
	 */
	private static final String extraUrl = App.qualifyWithPackage("extra.URL");

	private WebPageHolder pageView;

	public static void launch(Activity context, String url, int requestCode) {
		Intent intent = new Intent(context, BrowserViewActy.class);
		intent.putExtra(extraUrl, url);
		// With SINGLE_TOP, a launch while this screen is on top arrives through onNewIntent and
		// reloads with the new URL, rather than stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startIntentForResult(context, intent, requestCode);
	}

	public static void launchDefault(Activity context, String url) {
		// Request code 4 is used when the caller does not choose one.
		launch(context, url, 4);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewInjector.inject(this, this);

		// The holder is bound to the decor view's first child, with pageCallback as its only
		// callback.
		pageView = WebPageHolder.bind(0, ((ViewGroup) getWindow().getDecorView()).getChildAt(0), WebPageHolder.class,
				null, new WebPageHolder.WebPageCallback[] { pageCallback });
		pageView.setMaskAlpha(0f);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String url = intent.getStringExtra(extraUrl);
		// A fresh query with a new timestamp is built on every intent. It is sent as the "p"
		// parameter both to syncCookies and as the body bytes given to loadWithData.
		String params = "p=" + UrlUtils.encryptAndEncode(buildQuery());
		CookieUtils.syncCookies(this, params);
		if (pageView.loadWithData(url, params.getBytes())) {

		}
	}

	private String buildQuery() {
		String mcc = TelephonyUtils.getMcc(this);

		Locale locale = Locale.getDefault();
		String lang = null;
		String country = null;
		if (locale != null) {
			try {
				lang = locale.getLanguage();
				country = locale.getCountry();
			} catch (Exception e) {
			}
		}
		// The language, plus "_" and the country when there is one: en with US gives "en_US", and
		// en with no country gives "en".
		String locale_str = lang;
		if (!TextUtils.isEmpty(country)) {
			locale_str += ("_" + country);
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("mcc", mcc);
		params.put("lang", locale_str);
		params.put("app_id", "YOUR_APP_ID");

		String clientId = CidManager.getCid(this);
		// client_id is left out, not sent empty, when no client id is known.
		if (!TextUtils.isEmpty(clientId)) {
			params.put("client_id", clientId);
		}

		// Milliseconds since the epoch, taken at the moment the query is built.
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));

		return RequestParams.encode(params);
	}

	private final WebPageHolder.WebPageCallback pageCallback = new WebPageHolder.WebCallbackAdapter() {

		@Override
		public void onCopyText(String data) {
			if (!TextUtils.isEmpty(data)) {
				ClipboardManager clipboard = (ClipboardManager) SystemServices.getSystemService(
						BrowserViewActy.this, Context.CLIPBOARD_SERVICE);
				// The clip has an empty label and a single plain-text item. The toast shows the
				// copied text through the copy_to_clipboard format string.
				ClipData clip = new ClipData("", new String[] { "text/plain" }, new ClipData.Item(data));
				clipboard.setPrimaryClip(clip);
				Toast.makeText(BrowserViewActy.this, getString(R.string.copy_to_clipboard, data), Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onToast(String msg) {
			if (!TextUtils.isEmpty(msg)) {
				// Code "1" shows the insufficient-coins toast and closes with result code 5 for
				// the caller. Code "2" only shows the out-of-stock toast and leaves the page open.
				// Any other code is ignored.
				if (msg.equals("1")) {
					Toast.makeText(BrowserViewActy.this, R.string.toast_insufficient_coins, Toast.LENGTH_SHORT).show();
					setResult(5);
					finish();
				} else if (msg.equals("2")) {
					Toast.makeText(BrowserViewActy.this, R.string.toast_out_of_stock, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onBackRequested() {
			// Routed through onBackPressed, so the activity's normal back handling applies.
			onBackPressed();
		}

		@Override
		public void onCloseWindow() {
			finish();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		pageView.onReady();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pageView.pauseWeb();
	}

	@Override
	protected void onResume() {
		pageView.resumeWeb();
		super.onResume();
	}

	@Override
	protected void onStop() {
		pageView.resetTitleLock();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down before super.onDestroy. After it, an upload request with a
		// null record is sent using the App instance as its context, and both of its responses are
		// ignored.
		pageView.destroyWebView();
		super.onDestroy();
		new BatchTaskUploadRequest(App.getInstance(), null) {

			@Override
			public void onFailure(Exception reason) {

			}

			@Override
			public void onSuccess(ApiResponse<CreditInfo> data, Header[] headers) {

			}

		}.send();
	}

}
