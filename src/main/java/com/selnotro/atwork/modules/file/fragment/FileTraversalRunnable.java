/*
 * Runnable that refresh submits to the fragment's executor. It runs the fragment's loadFiles
 * between MobileDispatcher thread start and end calls.
 */
package com.selnotro.atwork.modules.file.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class FileTraversalRunnable implements Runnable {

    private final FileTraversalFragment fragment;

    private FileTraversalRunnable(FileTraversalFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FileTraversalFragment fragment) {
        return new FileTraversalRunnable(fragment);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        fragment.loadFiles();
        // The end call follows loadFiles and is skipped if loadFiles throws.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
