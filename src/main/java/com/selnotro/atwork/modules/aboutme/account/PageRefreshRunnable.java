/*
 * Delayed task that MyAccountFragment posts after a tab rebuild. When it runs, it points the
 * pager's first child at the current page, wrapped in MobileDispatcher start and end calls.
 */
package com.selnotro.atwork.modules.aboutme.account;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class PageRefreshRunnable implements Runnable {

    private final MyAccountFragment fragment;

    private PageRefreshRunnable(final MyAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final MyAccountFragment fragment) {
        return new PageRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        this.fragment.refreshCurrentPage();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
