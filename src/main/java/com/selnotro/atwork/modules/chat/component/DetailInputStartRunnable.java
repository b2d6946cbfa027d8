/*
 * Runnable that calls ChatDetailInputView.resetToTextMode between MobileDispatcher's thread start
 * and end calls. Instances are built through create with their target view.
 */
package com.selnotro.atwork.modules.chat.component;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class DetailInputStartRunnable implements Runnable {
    private final ChatDetailInputView inputView;

    private DetailInputStartRunnable(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static Runnable create(ChatDetailInputView inputView) {
        return new DetailInputStartRunnable(inputView);
    }

    @Override
    public void run() {
        // The delegate must stay between these two calls so that its work is covered by the
        // reported span.
        MobileDispatcher.IxnodorThreadStart();
        this.inputView.resetToTextMode();

        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }
}
