/*
 * Delayed check that SendTask.scheduleCheck posts. When it runs, it passes the send id captured at
 * scheduling back to the task's onSendCheck, between the MobileDispatcher start and end calls.
 */
package com.selnotro.atwork.modules.chat.messaging;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class SendCheckRunnable implements Runnable {
    private final MessageSender.SendTask task;
    private final String sendId;

    private SendCheckRunnable(MessageSender.SendTask task, String sendId) {
        this.task = task;
        this.sendId = sendId;
    }

    public static Runnable create(MessageSender.SendTask task, String sendId) {
        return new SendCheckRunnable(task, sendId);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        task.onSendCheck(this.sendId);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
