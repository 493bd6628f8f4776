/*
 * Base screen that reports its lifecycle to ProcessLifecycleMonitor. onCreate registers the
 * screen, and onDestroy unregisters it with the running process name, which can lead the monitor
 * to end the process once no screen is left. The class also holds static helpers for starting
 * intents, and one reusable loading dialog that is dismissed on destroy.
 */
package com.zendara.tools.locker.process;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import com.zendara.sdk.im.util.DialogUtils;
import com.zendara.tools.dialog.LoadingDialog;
import com.zendara.tools.locker.ui.base.BaseFragmentActivity;

public abstract class ProcessBaseActivity extends BaseFragmentActivity {
    
    /**
     * A context that is not an Activity has no task to start into, so the new-task flag is added;
     * Android refuses such a start otherwise.
     */
    protected static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    protected static void startIntentForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is the class hash, not the instance hash, so two open instances of one screen
        // add two equal entries and each destroy removes one.
        ProcessLifecycleMonitor.register(getClass().getSimpleName(), getClass().hashCode());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessLifecycleMonitor.unregister(getClass().getSimpleName(), getClass().hashCode(), processName());
        dismissDialog();
    }

    /** The name of the process this screen runs in, such as "com.zendara.tools.locker:kgd". */
    private String processName() {
        // Matches this pid against the running process list; if that list is null or has no match,
        // the package name is returned instead.
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return getPackageName();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    private LoadingDialog dialog;
    
    protected void dismissDialog() {
        DialogUtils.dismissDialogSafely(dialog);
        // Clearing the field makes the next showDialog build a fresh dialog.
        dialog = null;
    }
    protected void showDialog(String loadingText) {
        if (dialog == null) {
            dialog = new LoadingDialog(this, true);
        }
        dialog.setLoadingText(loadingText);
        DialogUtils.showDialogSafely(dialog);
    }
    
}
