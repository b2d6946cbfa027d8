/*
 * Wraps ChatListFragment.doRefreshTask in a Runnable, with MobileDispatcher thread markers around
 * the call.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChatFragmentRunnable implements Runnable {
    private final ChatListFragment fragment;

    private ChatFragmentRunnable(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ChatListFragment fragment) {
        return new ChatFragmentRunnable(fragment);
    }

    @Override
    public void run() {
        // The end marker runs only if doRefreshTask returns normally. An exception skips it.
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.doRefreshTask();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
