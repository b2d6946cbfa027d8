/*
 * Defers userToken on a UserAuthPlugin_Old instance until the Runnable executes, with the
 * CallbackContext captured at creation, wrapped in MobileDispatcher thread markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class UserAuthQueryTask implements Runnable {
    private final UserAuthPlugin_Old plugin;
    private final CallbackContext callbackContext;

    private UserAuthQueryTask(UserAuthPlugin_Old plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    /**
     * Built the same way as UserAuthStartTask; the only difference is which plugin method run
     * calls.
     */
    public static Runnable create(UserAuthPlugin_Old plugin, CallbackContext callbackContext) {
        return new UserAuthQueryTask( plugin,  callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.userToken(callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
