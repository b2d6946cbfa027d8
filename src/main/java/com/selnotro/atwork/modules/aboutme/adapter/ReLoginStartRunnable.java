/*
 * Posted by ReLoginListener.onConnected so the re-login start is handled on the UI thread.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ReLoginStartRunnable implements Runnable {

    private final MeFunctionsAdapter.ReLoginListener listener;

    private ReLoginStartRunnable(MeFunctionsAdapter.ReLoginListener listener) {
        this.listener = listener;
    }

    public static Runnable create(MeFunctionsAdapter.ReLoginListener listener) {

        return new ReLoginStartRunnable(listener);
    }

    @Override
    public void run() {
        // Between the MobileDispatcher start and end calls, handleReLoginStart marks the row busy
        // and blocks clicks on the switch.
        MobileDispatcher.IxnodorThreadStart();
        listener.handleReLoginStart();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }


}
