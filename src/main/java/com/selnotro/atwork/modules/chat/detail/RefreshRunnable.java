/*
 * Defers loadMoreUnreadMessages on the held fragment so it can run later, wrapping the call in
 * MobileDispatcher.IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RefreshRunnable implements Runnable {
    private final ChatDetailFragment presenter;

    private RefreshRunnable(ChatDetailFragment presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(ChatDetailFragment presenter) {
        return new RefreshRunnable(presenter);
    }

    @Override // java.lang.Runnable
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.presenter.loadMoreUnreadMessages();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
