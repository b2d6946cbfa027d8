/*
 * Wraps UserAuthPlugin.loadUserInfo and its callback context as a Runnable, in the same shape as
 * the session, ticket and token tasks, which differ only in the loader they call.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class UserAuthInfoTask implements Runnable {

    private final UserAuthPlugin plugin;

    private final CallbackContext callbackContext;

    private UserAuthInfoTask(UserAuthPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(UserAuthPlugin plugin, CallbackContext callbackContext) {
        return new UserAuthInfoTask(plugin, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The result is delivered only through callbackContext; run() itself returns nothing.
        plugin.loadUserInfo(callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }
}
