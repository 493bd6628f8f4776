/*
 * Starts a background extraction of the slot machine resources when they are missing or need an
 * update, through one shared instance that remembers the last task it launched so a second call
 * while that task is running does nothing.
 */
package com.lanvavik.launcher.newlucky.slot;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.lanvavik.launcher.newlucky.check.ResourceExtractTask;

/**
 * 后台更新老虎机资源
 */
public class ResourceUpdater {
    /**
     * 默认单例
     */
    private static ResourceUpdater instance;
    private Context context;
    private ResourceExtractTask task;

    private ResourceUpdater(Context context) {
        this.context = context;
    }

    /**
     * The Context given on the first call is kept in the shared instance; later calls' arguments
     * are ignored.
     */
    public static synchronized ResourceUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceUpdater(context);
        }
        return instance;
    }

    /**
     * A running previous task makes this a no-op; otherwise missing resources or a needed update
     * each start a new ResourceExtractTask on the thread pool executor, and if neither holds
     * nothing happens.
     */
    public void startDownload() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            // 任务正在运行，不处理
            return;
        } else if (!LuckyResources.hasResources(context)) {
            task = new ResourceExtractTask(context);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (LuckyResources.needsUpdate(context)) {
            task = new ResourceExtractTask(context);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
