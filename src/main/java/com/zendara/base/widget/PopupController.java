/*
 * Wraps an optional popup window and dismisses it only when one is set.
 */
package com.zendara.base.widget;

import android.widget.PopupWindow;

public class PopupController {

	private PopupWindow popup;

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
	}
}
