/*
 * Defers processCallback on a WorkPlusPublicCloudPlugin until the Runnable executes, with the
 * CallbackContext captured at creation, between the MobileDispatcher thread start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class WorkPlusPublicCloudTask implements Runnable {
    /**
     * Both fields are final and set once in the private constructor, so each task always targets
     * one plugin and one context.
     */
    private final WorkPlusPublicCloudPlugin plugin;
    private final CallbackContext callbackContext;

    private WorkPlusPublicCloudTask(WorkPlusPublicCloudPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(WorkPlusPublicCloudPlugin workPlusPublicCloudPlugin, CallbackContext callbackContext) {
        return new WorkPlusPublicCloudTask(workPlusPublicCloudPlugin, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.processCallback(callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
