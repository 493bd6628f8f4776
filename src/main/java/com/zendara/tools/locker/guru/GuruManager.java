/*
 * Static entry point: init installs the configuration built by GuruConfig, then registers a
 * BoosterGuruLibOperator wired with a GuruRequestHandler and a NotificationConfig; the other
 * methods pass calls through b_2.a().b.
 */
package com.zendara.tools.locker.guru;

import android.content.Context;

import org.guru.b_2;
import org.guru.core.d;

public class GuruManager {

	public static void init(Context context) {
		b_2.a(new GuruConfig(context).a());
		GuruRequestHandler requestHandler = new GuruRequestHandler(context);
		NotificationConfig buildConfig = new NotificationConfig(context);
		BoosterGuruLibOperator opr = new BoosterGuruLibOperator(context,
				requestHandler, buildConfig);
		b_2.a().a(opr);
	}

	public static void cancelCheck() {
		b_2.a().b.a(0);
	}

	public static void addListener(d listener) {
		b_2.a().b.a(listener);
	}
	
	public static void removeListener(d listener) {
		b_2.a().b.b(listener);
	}
}
