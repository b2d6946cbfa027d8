/*
 * Runnable that calls ChatDetailInputView.cancelVoiceRecord between MobileDispatcher's thread
 * start and end calls. Instances are built through create with the view they act on.
 */
package com.selnotro.atwork.modules.chat.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class DetailInputEndRunnable implements Runnable {
    private final ChatDetailInputView inputView;

    private DetailInputEndRunnable(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static Runnable create(ChatDetailInputView inputView) {
        return new DetailInputEndRunnable(inputView);
    }

    @Override
    public void run() {
        // Start and end bracket the delegate, so any work added here must sit between them to fall
        // inside the reported span.
        MobileDispatcher.IxnodorThreadStart();
        this.inputView.cancelVoiceRecord();

        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }
}
