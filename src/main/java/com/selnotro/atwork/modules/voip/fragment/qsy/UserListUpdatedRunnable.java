/*
 * Lets the fragment's onUserListUpdated be posted as a Runnable; run makes that one call between
 * MobileDispatcher's thread start and end markers, reporting the end as Runnable.run.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class UserListUpdatedRunnable implements Runnable {

    private final QsyCallFragment controller;

    private UserListUpdatedRunnable(QsyCallFragment controller) {
        this.controller = controller;
    }

    public static Runnable create(QsyCallFragment controller) {
        return new UserListUpdatedRunnable(controller);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        controller.onUserListUpdated();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
