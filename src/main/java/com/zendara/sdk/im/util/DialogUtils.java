/*
 * Shows or dismisses a dialog while skipping calls that would fail or repeat. Neither acts when
 * the dialog's context is a finishing Activity. show skips a dialog already showing and dismiss
 * one not showing. Null dialogs are ignored and any Throwable is swallowed.
 */
package com.zendara.sdk.im.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class DialogUtils {

	public static void showDialogSafely(Dialog dlg) {
		if(dlg != null) {
			try {
				Context context = dlg.getContext();
				if((context == null || !(context instanceof Activity) || !((Activity) context).isFinishing())
						&& (dlg == null || !dlg.isShowing())) {
					dlg.show();
				}
			} catch(Throwable e) {
				
			}
		}
	}
	
	public static void dismissDialogSafely(Dialog dlg) {
		if(dlg != null) {
			try {
				Context context = dlg.getContext();
				if((context == null || !(context instanceof Activity) || !((Activity) context).isFinishing())
						&& (dlg != null && dlg.isShowing())) {
					dlg.dismiss();
				}
			} catch(Throwable e) {
				
			}
		}
	}

}
