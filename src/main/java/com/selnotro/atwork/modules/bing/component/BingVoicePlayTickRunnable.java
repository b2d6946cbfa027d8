/*
 * Lets a BingNewVoiceRecordView's playback tick be posted as a Runnable. Each run calls onPlayTick
 * between the MobileDispatcher IxnodorThreadStart and IxnodorThreadEnd calls.
 */
package com.selnotro.atwork.modules.bing.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class BingVoicePlayTickRunnable implements Runnable {
    private final BingNewVoiceRecordView voiceView;

    private BingVoicePlayTickRunnable(final BingNewVoiceRecordView voiceView) {
        this.voiceView = voiceView;
    }

    /**
     * Each call returns a new instance bound to the given view.
     */
    public static Runnable create(final BingNewVoiceRecordView voiceView) {
        return new BingVoicePlayTickRunnable(voiceView);
    }

    @Override
    public void run() {
// There is no try/finally, so IxnodorThreadEnd is reached only if onPlayTick returns normally.
MobileDispatcher.IxnodorThreadStart();
        this.voiceView.onPlayTick();
MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
