/*
 * Keeps news display settings in static fields and writes them through to preferences. Server
 * times are stored through a separate preference helper, with 0 as the default.
 */
package com.welroro.locker.settings;

import android.content.Context;

import com.zendara.core.app.App;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.welroro.locker.data.PrefsHelper;

public class NewsSettings {
	
	private static String newsCenterUrl = null;
	
	/**
	 * Held in memory only: it starts true in each process, changes only through setShowNews and is
	 * never reloaded from the stored value.
	 */
	private static boolean showNews = true;

	/**
	 * Only a value of 1 shows news and any other number hides it; the raw number is what gets
	 * stored.
	 */
	public static void setShowNews(Context context, int show) {
		showNews = show == 1;
		PrefsHelper.putInt(context, "last_request_news_show", show);
	}
	public static void setNewsCenterUrl(Context context, String nUrl) {
		newsCenterUrl = nUrl;
		PrefsHelper.putString(context, "last_request_news_center_url", newsCenterUrl);
	}
	public static boolean isShowNews() {
		return showNews;
	}


	private static final String KEY_SERV_TIME = "key_serv_time";

	public static long getServerTime() {
		return SharedPrefStore.getLong(App.getInstance(), KEY_SERV_TIME, 0);
	}

	public static void setServerTime(long serverTime) {
		SharedPrefStore.putLong(App.getInstance(), KEY_SERV_TIME, serverTime);
	}

	private static final String KEY_SERV_HST_TIME = "key_serv_hst_time";

	public static long getServerHostTime() {
		return SharedPrefStore.getLong(App.getInstance(), KEY_SERV_HST_TIME, 0);
	}

	public static void setServerHostTime(long serverHostTime) {
		SharedPrefStore.putLong(App.getInstance(), KEY_SERV_HST_TIME, serverHostTime);
	}

}
