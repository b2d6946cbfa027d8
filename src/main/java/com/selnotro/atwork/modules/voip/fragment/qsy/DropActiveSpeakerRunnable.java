/*
 * Runnable that calls the static QsyCallFragment.dropActiveSpeaker between MobileDispatcher's
 * thread start and end markers.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class DropActiveSpeakerRunnable implements Runnable {

    /**
     * The task holds no state, so one shared instance is reused each time it is posted.
     */
    private static final DropActiveSpeakerRunnable instance = new DropActiveSpeakerRunnable();

    private DropActiveSpeakerRunnable() {
    }

    public static Runnable instance() {
        return instance;
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        QsyCallFragment.dropActiveSpeaker();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
