/*
 * Captures a list position at creation and, when run, scrolls the fragment to it between
 * MobileDispatcher start and end calls.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class IndexRunnable implements Runnable {
    /**
     * Fixed at creation, so a run posted earlier still scrolls to the position captured then, even
     * if the list has since changed.
     */
    private final int index;
    private final ChatDetailFragment presenter;

    private IndexRunnable(ChatDetailFragment presenter, int index) {
        this.presenter = presenter;
        this.index = index;
    }

    public static Runnable create(ChatDetailFragment presenter, int index) {
        return new IndexRunnable(presenter, index);
    }

    @Override // java.lang.Runnable
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.presenter.scrollToPosition(this.index);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
