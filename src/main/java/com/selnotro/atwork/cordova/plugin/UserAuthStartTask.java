/*
 * Defers userTicket on a UserAuthPlugin_Old instance until execution, with the CallbackContext
 * bound by create, between the MobileDispatcher start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class UserAuthStartTask implements Runnable {
    private final UserAuthPlugin_Old plugin;
    private final CallbackContext callbackContext;

    private UserAuthStartTask(UserAuthPlugin_Old plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(UserAuthPlugin_Old plugin, CallbackContext callbackContext) {
        return new UserAuthStartTask( plugin,  callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // This calls userTicket, while UserAuthQueryTask calls userToken. Choosing the wrong
        // factory calls the other method with the same context.
        plugin.userTicket(callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
