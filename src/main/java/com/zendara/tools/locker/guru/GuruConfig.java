/*
 * Builds the library configuration from this package name, ShareStrings.versionName and 150,
 * registering the cache path, EventTrackingListener and ActionHandler before delegating to the
 * superclass a().
 */
package com.zendara.tools.locker.guru;

import android.content.Context;

import com.zendara.tools.share.ShareStrings;

public class GuruConfig extends org.guru.a_2.a_3 {

	public GuruConfig(Context application) {
		super(application, "com.zendara.tools.locker",
				ShareStrings.versionName, (short) 150, false);
	}

	@Override
	public org.guru.a_2 a() {
		a("/newslocker/cache");
		a(EventTrackingListener.class);
		b(ActionHandler.class);
		return super.a();
	}

}
