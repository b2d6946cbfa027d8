/*
 * Runnable that calls OrganizationTreeFragment.runSyncContacts with the ContactSaver captured at
 * create time, placed between MobileDispatcher thread start and end calls.
 */
package com.selnotro.atwork.modules.contact.callback;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.support.ContactSaver;

final class EmployeeLoadTask implements Runnable {
    private final OrganizationTreeFragment fragment;
    private final ContactSaver orgData;

    private EmployeeLoadTask(OrganizationTreeFragment fragment, ContactSaver orgData) {
        this.fragment = fragment;
        this.orgData = orgData;
    }

    public static Runnable create(OrganizationTreeFragment fragment, ContactSaver orgData) {
        return new EmployeeLoadTask(fragment, orgData);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The end call runs only if runSyncContacts returns normally.
        fragment.runSyncContacts(orgData);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
