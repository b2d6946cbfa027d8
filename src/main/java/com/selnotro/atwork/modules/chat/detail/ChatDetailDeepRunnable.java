/*
 * Wraps a call to runDeep on the ChatDetailNestedTask given to create as a plain Runnable. The
 * call is bracketed by IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatDetailDeepRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailSyncTask.SyncCallback.ChatDetailNestedTask nestedTask;

    private ChatDetailDeepRunnable(ChatDetailFragment.ChatDetailSyncTask.SyncCallback.ChatDetailNestedTask chatDetailNestedTask) {
        this.nestedTask = chatDetailNestedTask;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailSyncTask.SyncCallback.ChatDetailNestedTask chatDetailNestedTask) {
        return new ChatDetailDeepRunnable(chatDetailNestedTask);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.nestedTask.runDeep();
        // Reached only if runDeep returns normally. If it throws, the end call is skipped.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
