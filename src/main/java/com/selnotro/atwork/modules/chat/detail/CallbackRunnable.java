/*
 * Wraps RecordStatusListener.runCallback in a Runnable so it can be posted or run on another
 * thread.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class CallbackRunnable implements Runnable {
    private final RecordStatusListener owner;

    private CallbackRunnable(RecordStatusListener recordStatusListener) {
        this.owner = recordStatusListener;
    }

    public static Runnable create(RecordStatusListener recordStatusListener) {
        return new CallbackRunnable(recordStatusListener);
    }

    @Override
    public void run() {
        // The start and end markers bracket the call. If runCallback throws, the end marker is
        // skipped.
        MobileDispatcher.IxnodorThreadStart();
        this.owner.runCallback();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
