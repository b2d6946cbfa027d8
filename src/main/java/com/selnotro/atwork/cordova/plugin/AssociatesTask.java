/*
 * Defers a call to performAction on the captured AssociatesPlugin until the Runnable executes,
 * wrapped in MobileDispatcher thread markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class AssociatesTask implements Runnable {
    private final AssociatesPlugin plugin;

    private AssociatesTask(AssociatesPlugin plugin) {
        this.plugin = plugin;
    }

    public static Runnable create(AssociatesPlugin associatesPlugin) {
        return new AssociatesTask(associatesPlugin);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.performAction();
        // No finally block guards the call above, so this marker is reached only when
        // performAction returns normally.
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
