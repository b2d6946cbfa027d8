package com.velbevan.db.service;

import java.util.concurrent.Executor;

/**
 * Base of the services that run database work off the main thread: their AsyncTasks are queued on
 * the shared db executor, one at a time.
 */
public abstract class BaseDbService {

    protected static final Executor dbExecutor = DbExecutors.getDbExecutor();

}
