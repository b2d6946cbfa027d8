package com.selnotro.atwork.modules.voip.fragment.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * One shared, stateless instance; it needs no fragment, so reusing it across posts carries no
 * state.
 */
final class StaticActionRunnable implements Runnable {

    private static final StaticActionRunnable instance = new StaticActionRunnable();

    private StaticActionRunnable() {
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
