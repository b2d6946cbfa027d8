/*
 * Captures a file list, a LoadingController and a FilesCallback so that
 * SelectFilePlugin.selectFiles can run later on another thread. run() passes all three on
 * unchanged between the dispatcher's start and end hooks. Results reach the caller only through
 * the callback, since run() returns nothing.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

import java.util.List;

final class FileSelectTask implements Runnable {

    private final SelectFilePlugin plugin;

    private final List files;

    /**
     * Passed on as the second selectFiles argument; this class never reads it itself.
     */
    private final LoadingController contextHolder;

    private final SelectFilePlugin.FilesCallback callback;

    private FileSelectTask(SelectFilePlugin plugin, final List files, LoadingController contextHolder,
            final SelectFilePlugin.FilesCallback callback) {
        this.plugin = plugin;
        this.files = files;
        this.contextHolder = contextHolder;
        this.callback = callback;
    }

    public static Runnable create(SelectFilePlugin plugin, final List files, LoadingController contextHolder,
            final SelectFilePlugin.FilesCallback callback) {
        return new FileSelectTask(plugin, files, contextHolder, callback);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.selectFiles(files, contextHolder, callback);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }
}
