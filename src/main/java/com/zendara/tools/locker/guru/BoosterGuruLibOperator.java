/*
 * Subclass of AbstractGuruLibOperator built from a context, a request handler and a config; its
 * only added behavior is supplying the upgrade URL from HostConfig.
 */
package com.zendara.tools.locker.guru;

import android.content.Context;

import com.welroro.locker.settings.HostConfig;

import org.guru.openapi.AbstractGuruLibOperator;

public class BoosterGuruLibOperator extends AbstractGuruLibOperator {

	private long lastTime = 0;

	public BoosterGuruLibOperator(Context context, org.guru.openapi.c requestHandler,
			org.guru.b.b.a.b.a_2 config) {
		super(context, requestHandler, config);
	}

	@Override
	protected void a() {}

	@Override
	protected void b() {}

	@Override
	protected String c() {
		// Reads the URL from the HostConfig singleton afresh on each call.
		return HostConfig.getInstance(b_3).getUpgradeUrl();
	}

	@Override
	protected void d() {
		super.d();
	}
}
