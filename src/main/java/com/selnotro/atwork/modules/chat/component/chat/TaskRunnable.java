/*
 * Wraps a RecordingTask as a Runnable whose run brackets runTask between
 * MobileDispatcher.IxnodorThreadStart and IxnodorThreadEnd on whichever thread executes it.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class TaskRunnable implements Runnable {
    private final RecordingTask task;

    private TaskRunnable(RecordingTask recordingTask) {
        this.task = recordingTask;
    }

    public static Runnable create(RecordingTask recordingTask) {
        return new TaskRunnable(recordingTask);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.task.runTask();
        // This is not in a finally block, so it is not reached if runTask throws.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }
}
