/*
 * Builds TaskExecutor thread pools sized by pool type, each tagged with its type and space name.
 * ExecutorManager gets the shared factory through getInstance and calls newExecutor when it has no
 * pool for a pair. Every pool queues work in a PriorityBlockingQueue, so queued tasks must be
 * Comparable, which PrioritizedTask provides.
 */
package com.welroro.locker.task;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {
    private static int cpuCount = 2;
    public static int lowIoMaxThreads = 10; // 默认10个线程

    private static class Holder {
        private static final ExecutorFactory INSTANCE = new ExecutorFactory();
    }

    public static ExecutorFactory getInstance() {
        // The processor count is refreshed on each call, so newExecutor uses the real count only
        // once getInstance has run; with 4 processors a CPU pool gets 5 threads.
        cpuCount = Runtime.getRuntime().availableProcessors();
        return Holder.INSTANCE;
    }

    public TaskExecutor newExecutor(PoolTypes.PoolType poolType,
                                    String spaceName) {
        TaskExecutor executor;
        // A null type falls back to HIGH_IO and a null name to "default"; an empty name is kept as
        // it is.
        if (poolType == null) {
            poolType = PoolTypes.PoolType.HIGH_IO;
        }
        if (spaceName == null) {
            spaceName = "default";
        }

        switch (poolType) {
            case CPU:
                executor = new TaskExecutor((cpuCount + 1), (cpuCount + 1), 0L,
                        TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
                        poolType, spaceName);
                break;
            case HIGH_IO:
                executor = new TaskExecutor(5, 5, 0L,
                        TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
                        poolType, spaceName);
                break;
            case LOW_IO:
                executor = new TaskExecutor(lowIoMaxThreads, 150, 60L,
                        TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(10),
                        poolType, spaceName);
                executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
                // Core threads may also time out after 60 idle seconds, so an unused LOW_IO pool
                // can shrink to zero threads.
                executor.allowCoreThreadTimeOut(true);
                break;
            default:
                executor = new TaskExecutor(5, 5, 0L, TimeUnit.MILLISECONDS,
                        new PriorityBlockingQueue<Runnable>(), poolType, spaceName);
                break;
        }

        return executor;
    }
}
