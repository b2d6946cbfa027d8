/*
 * One cached pool is shared by all callers: it reuses idle threads and starts a new one whenever
 * all are busy, so the thread count has no fixed upper bound.
 */
package com.selnotro.atwork.infrastructure.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared pool for background work (AsyncTask.executeOnExecutor, plain Runnables).
 */
public class ThreadPool {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // The atomic counter keeps names unique when threads are created concurrently, e.g.
            // atwork-pool-1, then atwork-pool-2.
            Thread thread = new Thread(runnable, "atwork-pool-" + count.getAndIncrement());
            // Daemon threads do not keep the JVM running on exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ExecutorService getExecutor() {
        return sExecutor;
    }
}
