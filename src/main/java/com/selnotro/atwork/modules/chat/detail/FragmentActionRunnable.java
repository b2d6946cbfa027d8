/*
 * Wraps ChatListFragment.doUpdateTask in a Runnable, with MobileDispatcher thread markers around
 * the call.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class FragmentActionRunnable implements Runnable {
    private final ChatListFragment fragment;

    private FragmentActionRunnable(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ChatListFragment fragment) {
        return new FragmentActionRunnable(fragment);
    }

    @Override
    public void run() {
        // The end marker runs only if doUpdateTask returns normally. An exception skips it.
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.doUpdateTask();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
