/*
 * Defers UserAuthPlugin_Old.userInfo for one callback context into a Runnable. The user-info
 * lookup runs on whichever thread executes it, and its answer goes back through that context.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class LegacyUserAuthTask implements Runnable {

    /**
     * The plugin whose userInfo run() calls, with the captured context as the only argument.
     */
    private final UserAuthPlugin_Old legacyPlugin;

    private final CallbackContext callbackContext;

    private LegacyUserAuthTask(UserAuthPlugin_Old legacyPlugin, CallbackContext callbackContext) {
        this.legacyPlugin = legacyPlugin;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(UserAuthPlugin_Old legacyPlugin, CallbackContext callbackContext) {
        return new LegacyUserAuthTask(legacyPlugin, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        legacyPlugin.userInfo(callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }
}
