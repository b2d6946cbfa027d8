/*
 * A Runnable that calls the chat info fragment's adjustDetailGravity, bracketed by
 * MobileDispatcher's thread start and end calls. It can be posted to any thread or handler, and
 * create is the only way to build it.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatInfoRefreshRunnable implements Runnable {
    private final ChatInfoFragment fragment;

    private ChatInfoRefreshRunnable(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ChatInfoFragment fragment) {
        return new ChatInfoRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.adjustDetailGravity();
        // No finally block wraps the call, so this is reached only when adjustDetailGravity
        // returns normally.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
