/*
 * Wraps a call to refreshDetailIfAdded on the ChatDetailFragment as a Runnable, between
 * IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatReloadRunnable implements Runnable {
    private final ChatDetailFragment controller;

    private ChatReloadRunnable(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(ChatDetailFragment controller) {
        return new ChatReloadRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.controller.refreshDetailIfAdded();
        // Reached only if refreshDetailIfAdded returns normally.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
