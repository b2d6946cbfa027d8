/*
 * A Runnable that invokes runTask on a ChatDetailNestedTask captured at creation, bracketed by
 * MobileDispatcher's thread start and end calls. Because the task is fixed, each run of the same
 * instance calls runTask on the same object.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.detail.ChatDetailFragment.ChatDetailSyncTask.SyncCallback.ChatDetailNestedTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class NestedTaskRunnable implements Runnable {
    /**
     * A nested task type inside ChatDetailFragment's sync task callback, held for the Runnable's
     * lifetime.
     */
    private final ChatDetailNestedTask source;

    private NestedTaskRunnable(ChatDetailNestedTask source) {
        this.source = source;
    }

    public static Runnable create(ChatDetailNestedTask source) {
        return new NestedTaskRunnable(source);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.source.runTask();
        // Reached only if runTask returns normally, since no finally block wraps it.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
