/*
 * Runnable that, when run, has a VoipCallManager recompute the call's elapsed time, between
 * MobileDispatcher thread start and end calls; the manager schedules it once per second.
 */
package com.selnotro.atwork.helper;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class CallTimerTask implements Runnable {

    private final VoipCallManager manager;

    private CallTimerTask(VoipCallManager manager) {
        this.manager = manager;
    }

    public static Runnable create(VoipCallManager manager) {
        return new CallTimerTask(manager);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        manager.updateElapsedTime();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }

}
