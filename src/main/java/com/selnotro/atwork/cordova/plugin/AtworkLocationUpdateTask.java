/*
 * Wraps one call to AtworkLocationPlugin.handleLocationUpdate in a Runnable, so that a location
 * update can run later on whatever thread executes it. The plugin and the callback context are
 * fixed when create is called.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

/**
 * Runs handleLocationUpdate with the callback context captured at creation.
 */
final class AtworkLocationUpdateTask implements Runnable {
    private final AtworkLocationPlugin plugin;
    private final CallbackContext callbackContext;

    private AtworkLocationUpdateTask(AtworkLocationPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    /**
     * This is the only way to build the task, because the constructor is private. The return type
     * is plain Runnable, so callers rely on nothing beyond run.
     */
    public static Runnable create(AtworkLocationPlugin plugin, CallbackContext callbackContext) {
        return new AtworkLocationUpdateTask(plugin, callbackContext);
    }

    @Override
    public void run() {
        // Start marker first, end marker after the delegated call.
        MobileDispatcher.IxnodorThreadStart();
        plugin.handleLocationUpdate(callbackContext);
        // This line is reached only when handleLocationUpdate returns normally; an exception
        // thrown there leaves this end call unmade.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
