/*
 * Captures a string argument and a callback context so that UserAuthPlugin.loadUserTicket can run
 * later on another thread. The argument is passed on unchanged, and any result is delivered
 * through the context.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class UserAuthTicketTask implements Runnable {

    private final UserAuthPlugin plugin;

    /**
     * Stored as given, null included, and used as the first parameter to loadUserTicket.
     */
    private final String argument;

    private final CallbackContext callbackContext;

    private UserAuthTicketTask(UserAuthPlugin plugin, String argument, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.argument = argument;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(UserAuthPlugin plugin, String argument, CallbackContext callbackContext) {
        return new UserAuthTicketTask(plugin, argument, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.loadUserTicket(argument,callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }
}
