/*
 * Packs a list and a callback context into a Runnable. When it runs, both go to the static
 * ContactPlugin.queryContacts, so the query happens on whichever thread executes it.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.List;

import org.apache.cordova.CallbackContext;

final class ContactQueryTask implements Runnable {

    private final List items;

    private final CallbackContext callbackContext;

    private ContactQueryTask(List items, CallbackContext callbackContext) {
        this.items = items;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(List items, CallbackContext callbackContext) {
        return new ContactQueryTask(items, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // No plugin instance is held; the static method gets the captured list and context exactly
        // as they were stored.
        ContactPlugin.queryContacts(items, callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }
}
