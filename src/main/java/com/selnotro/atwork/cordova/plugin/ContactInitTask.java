/*
 * Wraps a ContactPlugin so its init() can be handed to an executor or thread as a Runnable, with
 * the call placed between the dispatcher's thread start and end hooks.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ContactInitTask implements Runnable {

    private final ContactPlugin plugin;

    private ContactInitTask(ContactPlugin plugin) {
        this.plugin = plugin;
    }

    public static Runnable create(ContactPlugin plugin) {
        return new ContactInitTask(plugin);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.init();
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable","run");
    }

}
