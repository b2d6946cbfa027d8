/*
 * Runnable that hands a list captured at creation to DropboxFileFragment.reloadItems, between the
 * monitoring agent's thread start and end markers.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.List;

final class DropboxRefreshTask implements Runnable {
    private final DropboxFileFragment fragment;

    /**
     * Kept by reference; reloadItems gets the list's contents as they are when run executes, not
     * as they were at creation.
     */
    private final List items;

    private DropboxRefreshTask(DropboxFileFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    public static Runnable create(DropboxFileFragment fragment, List items) {
        return new DropboxRefreshTask(fragment, items);
    }

    @Override
    public void run() {
        // Thread start/end markers for the Ixnodor monitoring agent
        MobileDispatcher.IxnodorThreadStart();
        fragment.reloadItems(items);
        // Reached only when reloadItems returns normally.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
