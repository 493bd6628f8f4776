/*
 * Lets worker threads block before running a task while a paused flag is set; TaskExecutor calls
 * awaitResume from beforeExecute.
 */
package com.welroro.locker.task;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PauseLock {
    private boolean paused;

    private ReentrantLock lock = new ReentrantLock();

    private Condition resumed = lock.newCondition();

    public void awaitResume() throws InterruptedException {
        // The loop rechecks the flag under the lock after each wakeup.
        if (paused) {
            lock.lock();
            try {
                while (paused)
                    resumed.await();
            } finally {
                lock.unlock();
            }
        }
    }
}
