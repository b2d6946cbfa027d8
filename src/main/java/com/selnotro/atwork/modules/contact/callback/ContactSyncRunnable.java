/*
 * Runnable that asks PersonalInfoFragment to refresh its current page on whichever thread runs it.
 */
package com.selnotro.atwork.modules.contact.callback;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ContactSyncRunnable implements Runnable {

    private final PersonalInfoFragment presenter;

    private ContactSyncRunnable(PersonalInfoFragment presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(PersonalInfoFragment presenter) {
        return new ContactSyncRunnable(presenter);
    }

    @Override
    public void run() {
        // The refresh sits between the MobileDispatcher start and end calls. The end call carries
        // the interface and method names as strings.
        MobileDispatcher.IxnodorThreadStart();
        presenter.refreshCurrentPage();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }

}
