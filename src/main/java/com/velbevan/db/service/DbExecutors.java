package com.velbevan.db.service;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one executor that database work is queued on. It runs a single thread, so reads and writes
 * queued on it run one after another in the order they were queued.
 */
public final class DbExecutors {

    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "db-executor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private DbExecutors() {
    }

    public static Executor getDbExecutor() {
        return DB_EXECUTOR;
    }
}
