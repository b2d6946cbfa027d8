package com.selnotro.atwork.modules.search.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class SearchRunnable implements Runnable {
    private final SearchFragment owner;

    private SearchRunnable(SearchFragment owner) {
        this.owner = owner;
    }

    public static Runnable createRunnable(SearchFragment owner) {
        return new SearchRunnable(owner);
    }

    /**
     * runSearch runs between the start and end markers; an exception from it skips the end marker.
     */
    @Override
    public void run() {
        // Marks the thread span for the Ixnodor monitoring agent
        MobileDispatcher.IxnodorThreadStart();
        owner.runSearch();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }

}
