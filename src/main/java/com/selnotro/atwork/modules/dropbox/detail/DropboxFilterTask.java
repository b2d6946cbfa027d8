/*
 * Runnable that calls DropboxFileFragment.filterItems with a list, query and reverse flag fixed at
 * creation, between the monitoring agent's thread start and end markers. The list is stored by
 * reference, so changes made to it before run executes are visible to the filter.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.List;

final class DropboxFilterTask implements Runnable {
    private final DropboxFileFragment fragment;

    private final List items;

    private final String query;

    /**
     * Passed through unchanged; filterItems decides what it means.
     */
    private final boolean reverse;

    private DropboxFilterTask(DropboxFileFragment fragment, List items, String query, boolean reverse) {
        this.fragment = fragment;
        this.items = items;
        this.query = query;
        this.reverse = reverse;
    }

    public static Runnable create(DropboxFileFragment fragment, List items, String query, boolean reverse) {
        return new DropboxFilterTask(fragment, items, query, reverse);
    }

    @Override
    public void run() {
        // Thread start/end markers for the Ixnodor monitoring agent
        MobileDispatcher.IxnodorThreadStart();
        fragment.filterItems(items, query, reverse);
        // Reached only if filterItems returns normally; an exception skips this end marker because
        // there is no finally block.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
