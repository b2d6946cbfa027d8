/*
 * Wraps a ChatMessage2 so that BingManager's singleton sendMessage can run for it as a Runnable,
 * bracketed by MobileDispatcher thread start and end markers. The message is fixed at
 * construction, and create() is the only way to build one.
 */
package com.selnotro.atwork.helper;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;

final class MessageRunnable implements Runnable {
    private final ChatMessage2 message;

    private MessageRunnable(final ChatMessage2 message) {
        this.message = message;
    }

    public static Runnable create(final ChatMessage2 message) {
        return new MessageRunnable(message);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        BingManager.getInstance().sendMessage(message);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
