/*
 * Forwards each action string it receives, together with its context, to
 * DensityUtils.handleAction.
 */
package com.zendara.tools.locker.guru;

import android.content.Context;

import com.zendara.tools.util.DensityUtils;

public class ActionHandler extends org.guru.openapi.b {

	@Override
	public void a(Context context, String action) {
		DensityUtils.handleAction(context, action);
	}

}
