/*
 * Wraps a call to onInputPanelOpen on the ChatDetailFragment as a Runnable, between
 * IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatSyncRunnable implements Runnable {
    private final ChatDetailFragment controller;

    private ChatSyncRunnable(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(ChatDetailFragment controller) {
        return new ChatSyncRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.controller.onInputPanelOpen();
        // Reached only if onInputPanelOpen returns normally.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
