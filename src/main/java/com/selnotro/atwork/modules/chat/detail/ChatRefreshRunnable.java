/*
 * Wraps a call to scrollToBottom on the ChatDetailFragment as a Runnable, between
 * IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatRefreshRunnable implements Runnable {
    private final ChatDetailFragment controller;

    private ChatRefreshRunnable(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(ChatDetailFragment controller) {
        return new ChatRefreshRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.controller.scrollToBottom();
        // Reached only if scrollToBottom returns normally.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
