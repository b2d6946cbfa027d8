/*
 * Holds an AssociatesPlugin and a JSONArray. When run, it hands the array to processArgs between
 * the MobileDispatcher start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONArray;

final class AssociatesArrayTask implements Runnable {
    private final AssociatesPlugin plugin;
    /**
     * The array is stored by reference, not copied, so changes made to it before run are what
     * processArgs sees.
     */
    private final JSONArray array;

    private AssociatesArrayTask(AssociatesPlugin plugin, JSONArray array) {
        this.plugin = plugin;
        this.array = array;
    }

    public static Runnable create(AssociatesPlugin associatesPlugin, JSONArray array) {
        return new AssociatesArrayTask(associatesPlugin, array);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.processArgs(array);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
