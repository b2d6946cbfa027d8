/*
 * Lets the fragment's inviteCurrentPeer be posted as a Runnable; run makes that one call between
 * MobileDispatcher's thread start and end markers, reporting the end as Runnable.run.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class InvitePeerRunnable implements Runnable {

    private final QsyCallFragment controller;

    private InvitePeerRunnable(QsyCallFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(QsyCallFragment controller) {
        return new InvitePeerRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.inviteCurrentPeer();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
