package com.selnotro.atwork.modules.bing.fragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * Redraws the file status sheet on the main thread.
 */
final class FileStatusRefreshRunnable implements Runnable {

    private final FileStatusDialog dialog;

    private FileStatusRefreshRunnable(FileStatusDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(FileStatusDialog dialog) {
        return new FileStatusRefreshRunnable(dialog);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        dialog.refreshView();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
