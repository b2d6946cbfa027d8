/*
 * Wraps a DropboxFileAdapter in a Runnable so that ChatPushService.executeDropboxTaskQueue can be
 * handed to a thread or executor.
 */
package com.selnotro.atwork.helper;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxFileAdapter;

final class DropboxTaskRunnable implements Runnable {

    private final DropboxFileAdapter callback;

    private DropboxTaskRunnable(DropboxFileAdapter callback) {
        this.callback = callback;
    }

    public static Runnable create(DropboxFileAdapter callback) {
        return new DropboxTaskRunnable(callback);
    }

    @Override
    public void run() {
        // The start and end dispatcher calls bracket the queue run, and the end call names the
        // Runnable run method it closes.
        MobileDispatcher.IxnodorThreadStart();
        ChatPushService.executeDropboxTaskQueue(callback);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
