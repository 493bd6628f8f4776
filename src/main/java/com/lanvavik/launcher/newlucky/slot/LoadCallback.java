/*
 * Callback for the end of a load and its WinLevel result.
 */
package com.lanvavik.launcher.newlucky.slot;

public interface LoadCallback {
    /**
     * 加载结束
     */
    public void onFinished();

    /**
     * 加载结果
     */
    public void onResult(WinLevel level);
}
