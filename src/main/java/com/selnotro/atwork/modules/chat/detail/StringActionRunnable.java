/*
 * Defers ChatListFragment.handleSessionTask for one chat session and one string, running it inside
 * MobileDispatcher thread markers.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.ChatSession;

final class StringActionRunnable implements Runnable {
    private final ChatListFragment fragment;
    private final ChatSession item;
    private final String text;

    /**
     * The parameter named item is the string and is stored in text, while the session is stored in
     * item. At create, the session comes first and the string second.
     */
    private StringActionRunnable(ChatListFragment fragment, ChatSession chatSession, String item) {
        this.fragment = fragment;
        this.item = chatSession;
        this.text = item;
    }

    public static Runnable create(ChatListFragment fragment, ChatSession chatSession, String item) {
        return new StringActionRunnable(fragment, chatSession, item);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.handleSessionTask(this.item, this.text);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
