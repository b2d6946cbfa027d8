/*
 * Posted by VpnStatusListener.onMeetingStop, which the adapter treats as VPN auth success, to run
 * on the UI thread.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class VpnAuthSuccessRunnable implements Runnable {

    private final MeFunctionsAdapter.VpnStatusListener listener;

    private VpnAuthSuccessRunnable(MeFunctionsAdapter.VpnStatusListener listener) {
        this.listener = listener;
    }

    public static Runnable create(MeFunctionsAdapter.VpnStatusListener listener) {

        return new VpnAuthSuccessRunnable(listener);
    }

    @Override
    public void run() {
        // Between the dispatcher calls, handleAuthSuccess logs the event and stores the VPN as on.
        MobileDispatcher.IxnodorThreadStart();
        listener.handleAuthSuccess();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }


}
