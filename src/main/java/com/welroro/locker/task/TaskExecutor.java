/*
 * Extends ThreadPoolExecutor with a pool type and space name that ExecutorManager matches on, plus
 * thread naming and a pause gate. Its workers belong to a thread group named after the pool type.
 * Each worker is named from the type, the space name and a counter starting at 1, for example "CPU
 * # default#1". Before each task, a worker waits on a PauseLock until it is no longer paused.
 */
package com.welroro.locker.task;

import android.os.HandlerThread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor extends ThreadPoolExecutor {

    public final static HandlerThread scheduleThread = new HandlerThread("asyntask schedule handler");
    private PauseLock pauseLock;
    private final ThreadGroup threadGroup;
    private final ThreadFactory factory;
    private PoolTypes.PoolType poolType = PoolTypes.PoolType.HIGH_IO;
    private String name = "async_card";
    private TaskRecord stats = new TaskRecord();
    public TaskExecutor(int corePoolSize, int maxinumPoolSize, long timeOutSeconds, TimeUnit timeOutUnit,
                        BlockingQueue<Runnable> runnables, PoolTypes.PoolType poolType, String name) {
        super(corePoolSize, maxinumPoolSize, timeOutSeconds, timeOutUnit, runnables);
        this.poolType = poolType;
        this.name = name;
        pauseLock = new PauseLock();
        // poolType must be non-null here because its name is read; ExecutorFactory guarantees
        // that.
        threadGroup = new ThreadGroup("Group # " + poolType.name());
        factory = new ThreadFactory() {

            private final AtomicInteger numberInt = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(threadGroup, runnable, poolType.name() + " # "
                        + name + "#" + numberInt.getAndIncrement());
            }
        };
        setThreadFactory(factory);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        try {
            pauseLock.awaitResume();
        } catch (InterruptedException e) {
            // An interrupt during the wait restores the thread's interrupt flag, and the task
            // still runs.
            e.printStackTrace();
            thread.interrupt();
        }
        super.beforeExecute(thread, runnable);
    }

    public PoolTypes.PoolType getPoolType() {
        return poolType;
    }

    public String getName() {
        return name;
    }
}
