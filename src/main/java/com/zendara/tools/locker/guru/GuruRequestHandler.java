/*
 * Takes a config string and, when it is non-empty and HostConfig.isDefaultFile accepts it, hands a
 * Runnable that resets HostConfig to an executor rather than resetting it inline.
 */
package com.zendara.tools.locker.guru;

import android.content.Context;
import android.text.TextUtils;

import com.welroro.locker.settings.HostConfig;

public class GuruRequestHandler extends org.guru.openapi.c {

	private Context appContext;

	public GuruRequestHandler(Context appContext) {
		super(org.guru.a.b.class);
		// Keeps the application context, so the deferred Runnable does not hold on to the caller's
		// context.
		this.appContext = appContext.getApplicationContext();
	}

	@Override
	protected void a(String cfg) {
		if (!TextUtils.isEmpty(cfg)) {
			if (HostConfig.isDefaultFile(cfg)) {
				org.interlaken.common.b.b.a().a(new Runnable() {
					@Override
					public void run() {
						HostConfig.reset(appContext);
					}
				});
			}
		}
	}
}
