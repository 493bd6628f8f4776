/*
 * Handles a broadcast carrying a referrer extra. It logs every extra, stores the first non-empty
 * referrer seen, and for referrers starting with "id" or "utm_" parses their key=value pairs,
 * saves the source value and sends a report request. Once a referrer is stored, later broadcasts
 * are only logged.
 */
package com.zendara.tools.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welroro.locker.settings.HostConfig;

import java.util.HashMap;
import java.util.Set;

import org.report.active.ActiveRequest;
import org.report.active.ReportParams;
import org.interlaken.common.referrer.ReferrerPrefs;

public class PlayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		logExtras(intent);
		String referer = intent.getStringExtra("referrer");
		if(referer != null) {
			Context appContext = context.getApplicationContext();
			String previousReferer = ReferrerPrefs.getReferrer(context);
			if(!TextUtils.isEmpty(previousReferer)) {
				Log.e("PlayReceiver", "Registered.");
				return;
			}
			// The referrer is stored before its prefix is checked, so one matching neither prefix
			// is still kept and still blocks later ones.
			ReferrerPrefs.saveReferrer(appContext, referer);
			if(referer.startsWith("id")) {
				reportId(appContext, referer);
			} else if(referer.startsWith("utm_")) {
				reportUtm(appContext, referer);
			}
		}
	}

	private void reportId(Context context, String referer) {
		HashMap<String, String> paraMap = parseParams(referer);
		try {
		    // A missing "id" pair passes null as the source, and the report below is sent even if
		    // this step throws.
		    ReferrerPrefs.saveSource(context, paraMap.get("id"));
			paraMap.get("subid");
		} catch (Exception e) {

		}
		reportEventId(context);
	}	

	private void reportUtm(Context context, String referer) {
		HashMap<String, String> paraMap = parseParams(referer);
		try {
			ReferrerPrefs.saveSource(context, paraMap.get("utm_source"));
		} catch (Exception e) {

		}
		reportEventUtm(context);
	}	

	/**
	 * Splits on "&" and then on "="; only pieces with exactly one "=" are kept. For
	 * "utm_source=ad&x&a=b=c" the map is {utm_source=ad}.
	 */
	private HashMap<String, String> parseParams(String str) {
		HashMap<String, String> paraMap = new HashMap<String, String>();
		String[] twoparams = str.split("&");
		if (twoparams != null) {
			for (String onepram : twoparams) {
				String[] modOne = onepram.split("=");
				if (modOne != null && modOne.length == 2) {
					paraMap.put(modOne[0], modOne[1]);
				}
			}
		}
		return paraMap;
	}

	private void logExtras(Intent intent) {
		Log.i("PlayReceiver", intent.toString());
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			bundle = (Bundle) bundle.clone();
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				Object extra = bundle.get(key);
				if (extra != null) {
					Log.i("PlayReceiver", key + " -> " + extra);
				} else {
					Log.i("PlayReceiver", key + " -> null");
				}
			}
		}
	}

	/**
	 * Both report methods build the same request, with ReportParams code 210, and send it to the
	 * rt URL from HostConfig.
	 */
	private void reportEventId(Context context) {
		ActiveRequest activeRequest = new ActiveRequest(
				context,
				HostConfig.getInstance(context).getRtUrl(),
				new ReportParams(context, 210));
		activeRequest.send();
	}

	private void reportEventUtm(Context context) {
		ActiveRequest activeRequest = new ActiveRequest(
				context,
				HostConfig.getInstance(context).getRtUrl(),
				new ReportParams(context, 210));
		activeRequest.send();

	}

}
