/*
 * Defers processContacts on the captured ContactPlugin until the Runnable executes. It passes
 * along the CallbackContext bound by create, between the MobileDispatcher start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class ContactTask implements Runnable {
    private final ContactPlugin plugin;
    private final CallbackContext callbackContext;

    private ContactTask(ContactPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(ContactPlugin plugin, CallbackContext callbackContext) {
        return new ContactTask(plugin, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // The end marker after this line is skipped if processContacts throws, since there is no
        // finally.
        plugin.processContacts(callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
