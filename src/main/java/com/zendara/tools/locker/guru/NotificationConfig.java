/*
 * Builds the update notification and dialog configuration bound to LockerService, the cache path
 * and 101, by setting string and drawable resource ids on the superclass builder before calling
 * its a().
 */
package com.zendara.tools.locker.guru;

import android.content.Context;

import com.zendara.tools.locker.R;
import com.zendara.tools.locker.core.LockerService;

public class NotificationConfig extends org.guru.b.b.a.b.a_2 {

	public NotificationConfig(Context context) {
		// Uses the same cache path that GuruConfig registers.
		super(context.getApplicationContext(), LockerService.class,
				"/newslocker/cache", 101);

	}

	@Override
	public org.guru.b.b.a.b a() {
		a(R.string.update_dialog_title);
		b(R.string.update_notification_ticker);
		c(R.string.update_dialog_download);
		d(R.string.update_start_download_apk);
		e(R.string.regular_show_upgrade_notify_title);
		f(R.string.regular_show_upgrade_notify_msg);
		g(R.string.update_check_no_update);
		h(R.string.update_start);
		i(R.string.update_network_err);
		j(R.drawable.ic_launcher_notify);
		k(R.drawable.ic_launcher);
		return super.a();
	}
}
