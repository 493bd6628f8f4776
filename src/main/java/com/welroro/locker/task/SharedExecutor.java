/*
 * Provides one static thread pool with numbered threads for shared background work. Its core size
 * is processors plus one and its maximum is twice the processors plus one, so 4 processors give 5
 * and 9.
 */
package com.welroro.locker.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SharedExecutor {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maximumPoolSize = cpuCount * 2 + 1;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Customize AsyncTask #" + threadNumber.getAndIncrement());
        }
    };
    /**
     * Threads beyond the core count start only once these 128 slots are full, and those extra
     * threads are reclaimed after one idle second. When both the queue and the pool are full, the
     * pool's default policy rejects the task with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
    public static final Executor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
            1, TimeUnit.SECONDS, workQueue, threadFactory);
}
