/*
 * Wraps a call to hideLoading on the ChatDetailFragment as a Runnable, between IxnodorThreadStart
 * and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatStartupRunnable implements Runnable {
    private final ChatDetailFragment controller;

    private ChatStartupRunnable(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(ChatDetailFragment controller) {
        return new ChatStartupRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.controller.hideLoading();
        // Reached only if hideLoading returns normally.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
