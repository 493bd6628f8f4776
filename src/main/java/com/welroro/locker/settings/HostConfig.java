package com.welroro.locker.settings;

import android.content.Context;
import android.text.TextUtils;

public class HostConfig extends PropertiesConfig {

	private static volatile HostConfig instance;
	
	private HostConfig(Context context) {
		super(context, "lglobal.prop");
	}
	
	/**
	 * Double-checked locking on a volatile field; only the application context is kept.
	 */
	public static HostConfig getInstance(Context context) {
		if (instance == null) {
			synchronized (HostConfig.class) {
				if (instance == null) {
					instance = new HostConfig(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	/**
	 * Chooses rt.host1 or rt.host2, depending on whether the current millisecond count is even or
	 * odd.
	 */
	public String getRtHost() {
		return getRandomizedProperty("rt.host", 2);
	}

	public String getApiHost() {
		return getRandomizedProperty("api.host", 2);
	}

	/**
	 * A missing host or path property is concatenated as the text "null".
	 */
	public String getRtUrl() {
        return "http://" + getRtHost() + getProperty("rt.path");
    }


	public String getNewsHost() {
		return getRandomizedProperty("news.host", 1);
	}


	public String getCategoryHost() {
	    return getRandomizedProperty("category.host", 1);
    }

    public String getUpgradeHost() {
        return getRandomizedProperty("upgrade.host", 2);
    }

    public String getUpgradeUrl() {
        StringBuilder sb = new StringBuilder();
        return sb.append("http://")
                .append(getUpgradeHost())
                .append(getProperty("upgrade.path"))
                .toString();
    }

	public static boolean isDefaultFile(String fileName) {
		return fileName.equals("lglobal.prop");
	}

	public static void reset(Context context) {
		synchronized (HostConfig.class) {
			instance = new HostConfig(context.getApplicationContext());
		}
	}

	/**
	 * 积分host
	 */
	public String getCreditHost() {
		return getRandomizedProperty("credit.host", 1);
	}
	/**
	 * 充值host
	 */
	public String[] getRechargeHosts() {
		// Splits on commas without trimming, so "a, b" yields "a" and " b"; a missing or empty
		// value gives null.
		String val = getProperty("recharge.hosts");
		if (!TextUtils.isEmpty(val)) {
			return val.split(",");
		} else {
			return null;
		}
	}
	public String getRechargeHost() {
		String val = getProperty("recharge.host");
		if (!TextUtils.isEmpty(val)) {
			return val;
		} else {
			return null;
		}
	}
	public String getMainHost() {
		return getProperty("main.host");
	}
	public String getInviteHost() {
		return getProperty("invite.host");
	}
	/**
	 * Only the exact value "1" enables it; a missing property counts as disabled.
	 */
	public boolean isMobileNetEnabled() {
		String s = getProperty("net.mobile");
		return ("1".equals(s));
	}
}
