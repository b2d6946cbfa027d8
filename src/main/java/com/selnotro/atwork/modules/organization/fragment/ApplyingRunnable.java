/*
 * Calls the fragment's acceptApplying for one entry on whatever thread runs it, wrapping the call
 * in MobileDispatcher thread start and end markers. OrgApplyingFragment.onItemClick hands it to a
 * single-thread executor.
 */
package com.selnotro.atwork.modules.organization.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ApplyingRunnable implements Runnable {

    private final OrgApplyingFragment fragment;
    private final com.selnotro.atwork.manager.model.SortableEntry applying;

    private ApplyingRunnable(OrgApplyingFragment fragment, com.selnotro.atwork.manager.model.SortableEntry applying) {
        this.fragment = fragment;
        this.applying = applying;
    }

    public static Runnable create(OrgApplyingFragment fragment, com.selnotro.atwork.manager.model.SortableEntry applying) {
        return new ApplyingRunnable(fragment, applying);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.acceptApplying(applying);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
