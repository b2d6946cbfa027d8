/*
 * Lets a BingNewVoiceRecordView's play-progress update be posted as a Runnable. Each run calls
 * updatePlayProgress between the MobileDispatcher IxnodorThreadStart and IxnodorThreadEnd calls.
 */
package com.selnotro.atwork.modules.bing.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class BingVoicePlayProgressRunnable implements Runnable {
    private final BingNewVoiceRecordView voiceView;

    private BingVoicePlayProgressRunnable(final BingNewVoiceRecordView voiceView) {
        this.voiceView = voiceView;
    }

    /**
     * Each call returns a new instance bound to the given view.
     */
    public static Runnable create(final BingNewVoiceRecordView voiceView) {
        return new BingVoicePlayProgressRunnable(voiceView);
    }

    @Override
    public void run() {
// There is no try/finally, so IxnodorThreadEnd is reached only if updatePlayProgress returns
// normally.
MobileDispatcher.IxnodorThreadStart();
        this.voiceView.updatePlayProgress();
MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
