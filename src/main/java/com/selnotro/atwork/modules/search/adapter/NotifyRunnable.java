/*
 * Runnable that SearchResultAdapter.refresh posts to the UI thread. run calls the adapter's
 * notifyDataChanged between the MobileDispatcher thread start and thread end calls.
 */
package com.selnotro.atwork.modules.search.adapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class NotifyRunnable implements Runnable {
    private final SearchResultAdapter adapter;

    private NotifyRunnable(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }

    public static Runnable create(SearchResultAdapter adapter) {
        return new NotifyRunnable(adapter);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        adapter.notifyDataChanged();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
