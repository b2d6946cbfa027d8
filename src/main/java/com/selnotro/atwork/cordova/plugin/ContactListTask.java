/*
 * Defers the static ContactPlugin.sendListResult until execution, handing it the list and
 * CallbackContext captured at creation, bracketed by MobileDispatcher markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.List;

import org.apache.cordova.CallbackContext;

final class ContactListTask implements Runnable {
    /**
     * A raw List, so element types are unchecked here. The reference is stored, not copied, so
     * later changes to the list are visible at run.
     */
    private final List list;
    private final CallbackContext callbackContext;

    private ContactListTask(List list, CallbackContext callbackContext) {
        this.list = list;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(List list, CallbackContext callbackContext) {
        return new ContactListTask( list,  callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        ContactPlugin.sendListResult(list, callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
