/*
 * Keeps one process-wide registry of TaskExecutor pools keyed by pool type and space name, and
 * creates a pool through ExecutorFactory the first time a pair is asked for. The registry starts
 * with a HIGH_IO pool named "default". execute2 routes a Runnable to the pool for its pair.
 * Lookups and additions both take the write lock of a reentrant read-write lock, so the list is
 * only touched under that lock.
 */
package com.welroro.locker.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ExecutorManager {

    /**
     * Volatile so that the double-checked creation in getInstance hands a fully built manager to
     * other threads.
     */
    private static volatile ExecutorManager instance;
    private boolean closed = false;
    private ArrayList<TaskExecutor> executors;
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private Lock readLock = rwLock.readLock();
    private Lock writeLock = rwLock.writeLock();

    private ExecutorManager() {
        executors = new ArrayList<TaskExecutor>();
        createExecutor(PoolTypes.PoolType.HIGH_IO, "default"); // 创建默认的线程池
    }

    public static ExecutorManager getInstance() {
        if(instance == null) {
            synchronized (ExecutorManager.class) {
                if(instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }

        return instance;
    }

    public void execute2(Runnable runnable, PoolTypes.PoolType poolType,
                             String spaceName) {
        // Wrapping gives the task the default priority 5 and makes it Comparable, which the pools'
        // priority queues need.
        PrioritizedTask command = new PrioritizedTask(runnable);
        getExecutor(poolType, spaceName).execute(command);
    }

    public TaskExecutor getExecutor(PoolTypes.PoolType poolType, String spaceName) {
        if (poolType == null) {
            poolType = PoolTypes.PoolType.HIGH_IO;
        }
        // Null and empty names both map to "default".
        if (TextUtils.isEmpty(spaceName)) {
            spaceName = "default";
        }
        TaskExecutor executor = null;
        if (this.executors != null) {
            try {
                // Search and creation happen under one lock, so two threads asking for a new pair
                // get the same pool; createExecutor locks again, which the reentrant lock permits.
                writeLock.lock();
                for (TaskExecutor e : executors) {
                    if (e.getPoolType().equals(poolType) && e.getName().equals(spaceName)) {
                        return e;
                    }
                }
                return createExecutor(poolType, spaceName);
            } finally {
                writeLock.unlock();
            }
        }
        executor = createExecutor(poolType, spaceName);

        return executor;
    }

    /**
     * Holds the write lock for the list add; a caller may already hold it while building.
     */
    private TaskExecutor createExecutor(PoolTypes.PoolType poolType, String spaceName) {
        TaskExecutor executor = ExecutorFactory.getInstance().newExecutor(poolType, spaceName);
        try {
            writeLock.lock();
            this.executors.add(executor);
        } finally {
            writeLock.unlock();
        }
        return executor;
    }

}
