package com.selnotro.atwork.modules.bing.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Runnable that updates record progress on the given voice view; the end report must follow the
 * update so it is covered.
 */
final class BingVoiceViewRunnable4 implements Runnable {
    private final BingNewVoiceRecordView voiceView;

    private BingVoiceViewRunnable4(final BingNewVoiceRecordView voiceView) {
        this.voiceView = voiceView;
    }

    public static Runnable create(final BingNewVoiceRecordView voiceView) {
        return new BingVoiceViewRunnable4(voiceView);
    }

    @Override
    public void run() {
MobileDispatcher.IxnodorThreadStart();
        this.voiceView.updateRecordProgress();
MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
