/*
 * Lets a BingNewVoiceRecordView's record-progress update be posted as a Runnable. Each run calls
 * updateRecordProgress between the MobileDispatcher IxnodorThreadStart and IxnodorThreadEnd calls.
 */
package com.selnotro.atwork.modules.bing.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class BingVoiceRecordProgressRunnable implements Runnable {
    private final BingNewVoiceRecordView voiceView;

    private BingVoiceRecordProgressRunnable(final BingNewVoiceRecordView voiceView) {
        this.voiceView = voiceView;
    }

    /**
     * Each call returns a new instance bound to the given view.
     */
    public static Runnable create(final BingNewVoiceRecordView voiceView) {
        return new BingVoiceRecordProgressRunnable(voiceView);
    }

    @Override
    public void run() {
// There is no try/finally, so IxnodorThreadEnd is reached only if updateRecordProgress returns
// normally.
MobileDispatcher.IxnodorThreadStart();
        this.voiceView.updateRecordProgress();
MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
