/*
 * Hosts the slot machine screen: onCreate sets up the window and screen metrics, then starts a
 * background resource load while the loading view animates. The load result reaches the subclass
 * through onDataResult. Both subclasses call showContent on success, which stops the loading view
 * and adds a new slot machine view to the content frame, and finish otherwise. onDestroy releases
 * that view, cancels a running load and resets the shared cache, slot machine and sound
 * singletons.
 */
package com.lanvavik.launcher.newlucky;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvavik.launcher.newlucky.check.ResourceCache;
import com.lanvavik.launcher.newlucky.check.ResourceLoadTask;
import com.lanvavik.launcher.newlucky.slot.ScreenMetrics;
import com.lanvavik.launcher.newlucky.slot.SlotMachine2;
import com.lanvavik.launcher.newlucky.widget.LuckyLoadingView;
import com.lanvavik.launcher.newlucky.widget.SlotMachineRootView;
import com.zendara.tools.locker.R;
import com.zendara.tools.util.WindowUtils;

public abstract class BaseLuckyActivity extends Activity {

    protected FrameLayout contentLayout;
    protected SlotMachineRootView slotMachineView;
    protected ResourceLoadTask dataLoadTask;
    protected LuckyLoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_lucky_activity);
        WindowUtils.setupSystemBars(getWindow(), findViewById(R.id.root_view), 7);
        ScreenMetrics.getInstance(getApplicationContext()).updateMetrics(getWindowManager());
        initViews();
        loadData();
    }

    /**
     * Passed to both the resource load task and the slot machine view, so both work in the same
     * mode.
     */
    protected abstract boolean isSimpleMode();

    private void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.lucky_content);
        loadingView = (LuckyLoadingView) findViewById(R.id.loading_view);
    }

    /**
     * 加载资源数据
     */
    protected void loadData() {
        startDataTask();
        loadingView.startLoading();
    }

    protected abstract void onDataResult(boolean result);

    /**
     * 显示老虎机界面
     */
    protected void showContent() {
        loadingView.stopLoading();
        contentLayout.setVisibility(View.VISIBLE);
        slotMachineView = new SlotMachineRootView(this, isSimpleMode());
        contentLayout.addView(slotMachineView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        slotMachineView.refresh();
    }

    /**
     * 启动资源检测，监听更新操作
     */
    private void startDataTask() {
        // A previous task that is still running has its listener cleared before it is cancelled,
        // so the superseded task is detached from this activity.
        if (dataLoadTask != null && dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataLoadTask.clearListener();
            dataLoadTask.cancel(true);
        }

        dataLoadTask = new ResourceLoadTask(getApplicationContext(), isSimpleMode());
        dataLoadTask.setListener(new ResourceLoadTask.LoadListener() {
                @Override
                public void onResult(boolean success) {
                    // Results that arrive while the activity is finishing are dropped, so no view
                    // is built for a closing screen.
                    if (!isFinishing()) {
                        onDataResult(success);
                    }
                }
            });
        loadingView.setVisibility(View.VISIBLE);
        // Runs on the thread pool executor rather than AsyncTask's default serial executor, so it
        // does not queue behind other AsyncTasks.
        dataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (slotMachineView != null) {
            slotMachineView.release();
        }

        if (dataLoadTask != null && dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataLoadTask.clearListener();
            dataLoadTask.cancel(true);
            dataLoadTask = null;
        }
        // These singletons outlive the activity, so their state is cleared here before the next
        // launch.
        ResourceCache.getInstance().clear();
        SlotMachine2.getInstance().reset();
        SoundManager.getInstance().release();
    }
}
