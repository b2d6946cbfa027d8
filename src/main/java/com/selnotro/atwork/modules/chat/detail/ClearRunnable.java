/*
 * Defers a call to showLoadingDialog on the held fragment so it can run later. The call is wrapped
 * in MobileDispatcher.IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ClearRunnable implements Runnable {
    private final ChatDetailFragment presenter;

    private ClearRunnable(ChatDetailFragment presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(ChatDetailFragment presenter) {
        return new ClearRunnable(presenter);
    }

    @Override // java.lang.Runnable
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.presenter.showLoadingDialog();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
