/*
 * Lazily creates one process-wide HandlerThread, named with the process id, under a static lock,
 * and returns it after getLooper(), which blocks until the thread's looper exists.
 */
package com.zendara.tools.locker.core;

import android.os.HandlerThread;

public class SharedWorkThread {

    private static Object lock = new Object();
    private static HandlerThread thread = null;
    
    public static HandlerThread getThread() {
        synchronized (lock) {
            if (thread == null) {
                thread = new HandlerThread("process-work " + android.os.Process.myPid());
                thread.start();
            }
        }
        thread.getLooper(); // ensure thread running.
        return thread;
    }
}
