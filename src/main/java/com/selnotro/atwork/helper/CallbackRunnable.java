/*
 * Wraps a BingManager.NoticeHider so that its hideIfNotKeptAlive can be scheduled anywhere a
 * Runnable is accepted. Each run brackets the call with MobileDispatcher thread start and end
 * markers.
 */
package com.selnotro.atwork.helper;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class CallbackRunnable implements Runnable {
    private final BingManager.NoticeHider callback;

    private CallbackRunnable(final BingManager.NoticeHider callback) {
        this.callback = callback;
    }

    public static Runnable create(final BingManager.NoticeHider callback) {
        return new CallbackRunnable(callback);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        callback.hideIfNotKeptAlive();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
