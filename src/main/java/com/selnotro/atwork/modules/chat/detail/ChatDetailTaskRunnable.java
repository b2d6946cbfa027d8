/*
 * Wraps a call to execute on a ChatDetailTask as a Runnable, between IxnodorThreadStart and
 * IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatDetailTaskRunnable implements Runnable {
    private final ChatDetailFragment.ChatDetailTask task;

    private ChatDetailTaskRunnable(ChatDetailFragment.ChatDetailTask task) {
        this.task = task;
    }

    public static Runnable create(ChatDetailFragment.ChatDetailTask task) {
        return new ChatDetailTaskRunnable(task);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.task.execute();
        // Reached only if execute returns normally.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
