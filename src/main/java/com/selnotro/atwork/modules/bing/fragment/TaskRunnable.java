/*
 * Runnable that stops voice recording on the NewBingFragment, wrapped in thread start and end
 * calls to the monitoring dispatcher.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class TaskRunnable implements Runnable {
    private final NewBingFragment fragment;

    private TaskRunnable(final NewBingFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final NewBingFragment fragment) {
        return new TaskRunnable(fragment);
    }

    @Override
    public void run() {
        // The end call is not in a finally block, so it is skipped if stopVoiceRecording throws.
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.stopVoiceRecording();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
