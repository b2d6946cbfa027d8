/*
 * Defers scrollListDown on the held fragment until run, between MobileDispatcher start and end
 * calls; the end call is given the interface and method name.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ReloadRunnable implements Runnable {
    private final ChatDetailFragment presenter;

    private ReloadRunnable(ChatDetailFragment presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(ChatDetailFragment presenter) {
        return new ReloadRunnable(presenter);
    }

    @Override // java.lang.Runnable
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.presenter.scrollListDown();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
