/*
 * Listens for update results and shows or removes a single system-alert update dialog. a(c,
 * boolean) shows the dialog at once when needUpdate is true; otherwise it sets pendingShow, so
 * that a later hasUpdateToShow call can show the dialog if the stored info still passes i() and w
 * is DIALOG. The static currentDialog holds the one dialog on screen; showUpdateDialog dismisses
 * any earlier dialog before storing the new one, and dismissDialog clears it. a(c) dismisses the
 * dialog whenever the info fails i() or its w is not DIALOG.
 */
package com.zendara.tools.locker.guru;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zendara.tools.locker.R;
import com.zendara.tools.locker.track.StatCounter;
import com.zendara.tools.dialog.UpdateDialog;
import com.zendara.tools.util.DialogUtils;
import com.welroro.locker.data.PrefsHelper;

import java.io.File;

import org.guru.b_2;
import org.guru.b.b.a.c;
import org.guru.b.b.a.c.a_2;
import org.guru.core.d;

public class UpdateDialogHandler implements d {

	/**
	 * Static, so dismissDialog can close a dialog shown by any instance.
	 */
	private static UpdateDialog currentDialog;
	private Context context;
	private boolean pendingShow = false;

	public UpdateDialogHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void a(c updateInfo) {
		if (updateInfo.i()) {
			if (updateInfo.w != a_2.DIALOG) {
				dismissDialog();
			}
		} else {
			dismissDialog();
		}
	}

	@Override
	public void a(final c updateInfo, boolean needUpdate) {
		if (needUpdate) {
			showUpdateDialog(updateInfo);
		} else {
			pendingShow = true;
		}
	}

	private UpdateDialog showUpdateDialog(final c info) {
		final UpdateDialog dialog = new UpdateDialog(context);
		StatCounter.increment(context, 10047);
		dialog.setMessage(info.t);
		String title = info.u;
		if (TextUtils.isEmpty(title)) {
			title = context.getResources().getString(R.string.update_dialog_title);
		}
		dialog.setTitle(title);
		if (!TextUtils.isEmpty(info.z)) {
			File file = new File(info.z);
			// The image is set only when info.z names an existing regular file; a missing path or
			// a directory leaves no image.
			if (file.isFile() && file.exists()) {
				dialog.setImagePath(info.z);
			}
		}
		dialog.setRightButton(R.string.update_dialog_download,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						StatCounter.increment(context, 10048);
						DialogUtils.dismiss(dialog);
						// Downloads only when external storage is mounted; otherwise the click
						// just closes the dialog.
						String status = Environment.getExternalStorageState();
						if (status.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
							org.guru.d.g.a(context, info);
						}
					}
				});
		dialog.setCloseListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
			
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back cancels once per press; returning false still lets default key handling
				// run.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.cancel();
				}
				return false;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Runs on every dismissal, so the bitmap is freed whether the download button,
				// close, back or dismissDialog ended the dialog.
				dialog.recycleBitmap();
			}
		});
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		// Dismissing first keeps at most one dialog showing before currentDialog is replaced.
		dismissDialog();
		currentDialog = dialog;
		dialog.show();
		// Stores the show time in milliseconds under this preference key.
		PrefsHelper.putLong(context, "sp_key_last_show_u_d_tmps", System.currentTimeMillis());
		return dialog;
	}

	public static void dismissDialog() {
		if (currentDialog != null) {
			DialogUtils.dismiss(currentDialog);
			currentDialog = null;
		}
	}

	public boolean hasUpdateToShow() {
		c updateInfo = b_2.a().b.j();

		if (updateInfo == null) {
			pendingShow = false;
			return false;
		}

		if (!updateInfo.i()) {
			pendingShow = false;
			return false;
		}

		// A deferred show happens only when w is DIALOG; any other value just clears the flag
		// below.
		if (pendingShow) {
			if (a_2.DIALOG == updateInfo.w) {
				showUpdateDialog(updateInfo);
			} else if (a_2.NOTIFICATION ==  updateInfo.w) {
			}
		}
		pendingShow = false;
		// True whenever valid update info exists, whether or not a dialog was shown.
		return true;
	}
}
