/*
 * Lets a BingNewVoiceRecordView's recording tick be posted as a Runnable. Each run calls
 * onRecordTick between the MobileDispatcher IxnodorThreadStart and IxnodorThreadEnd calls.
 */
package com.selnotro.atwork.modules.bing.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class BingVoiceRecordTickRunnable implements Runnable {
    private final BingNewVoiceRecordView voiceView;

    private BingVoiceRecordTickRunnable(final BingNewVoiceRecordView voiceView) {
        this.voiceView = voiceView;
    }

    /**
     * Each call returns a new instance bound to the given view.
     */
    public static Runnable create(final BingNewVoiceRecordView voiceView) {
        return new BingVoiceRecordTickRunnable(voiceView);
    }

    @Override
    public void run() {
// There is no try/finally, so IxnodorThreadEnd is reached only if onRecordTick returns normally.
MobileDispatcher.IxnodorThreadStart();
        this.voiceView.onRecordTick();
MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
