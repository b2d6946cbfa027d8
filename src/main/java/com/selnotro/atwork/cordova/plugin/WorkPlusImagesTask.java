/*
 * Defers processImages on a WorkPlusImagesPlugin until the Runnable executes, passing the
 * CallbackContext bound by create, bracketed by the MobileDispatcher thread start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class WorkPlusImagesTask implements Runnable {
    private final WorkPlusImagesPlugin plugin;
    private final CallbackContext callbackContext;

    private WorkPlusImagesTask(WorkPlusImagesPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(WorkPlusImagesPlugin workPlusImagesPlugin, CallbackContext callbackContext) {
        return new WorkPlusImagesTask(workPlusImagesPlugin, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.processImages(callbackContext);
        // The label pair names the Runnable interface and its run method, and it is the same in
        // every task here.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
