/*
 * Defers DeviceInfoPlugin.getDeviceStatus for one callback context into a Runnable. The status
 * lookup runs on whatever thread executes it, and the reply goes back only through that context.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class DeviceStatusTask implements Runnable {

    private final DeviceInfoPlugin plugin;

    private final CallbackContext callbackContext;

    private DeviceStatusTask(DeviceInfoPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(DeviceInfoPlugin plugin, CallbackContext callbackContext) {
        return new DeviceStatusTask(plugin, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The only work between the start and end hooks; run() itself returns nothing to the
        // caller.
        plugin.getDeviceStatus(callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }

}
