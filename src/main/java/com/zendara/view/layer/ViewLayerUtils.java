/*
 * Switches a view between a hardware layer and no layer, ignoring null views and returning early
 * when a hardware layer is already set.
 */
package com.zendara.view.layer;

import android.view.View;

public class ViewLayerUtils {
	public static final void setHardwareLayer(final View view, final boolean enable) {
		if (view == null) {
			return;
		}
		if (enable && view.getLayerType() == View.LAYER_TYPE_HARDWARE) {
			return;
		}

		final int newLayerType = enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
		view.setLayerType(newLayerType, null);
	}
}
