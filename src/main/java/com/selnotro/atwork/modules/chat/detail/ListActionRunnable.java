/*
 * Defers ChatListFragment.handleListTask on a list captured at creation, wrapping the call in
 * MobileDispatcher thread markers.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.List;

final class ListActionRunnable implements Runnable {
    private final ChatListFragment fragment;
    /**
     * Stored by reference and not copied, so changes made to the list before run are seen by
     * handleListTask.
     */
    private final List list;

    private ListActionRunnable(ChatListFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    public static Runnable create(ChatListFragment fragment, List list) {
        return new ListActionRunnable(fragment, list);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.handleListTask(this.list);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
