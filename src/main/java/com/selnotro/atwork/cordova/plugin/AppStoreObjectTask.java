/*
 * Captures an AppStorePlugin_New and a JSONObject so that processParams runs later on whatever
 * executes this Runnable. The call runs between the MobileDispatcher thread start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONObject;

final class AppStoreObjectTask implements Runnable {
    private final AppStorePlugin_New plugin;
    private final JSONObject object;

    private AppStoreObjectTask(AppStorePlugin_New aspn, JSONObject object) {
        this.plugin = aspn;
        this.object = object;
    }

    /**
     * The constructor is private, so this factory is the only way to build one, and callers see
     * only a Runnable.
     */
    public static Runnable create(AppStorePlugin_New appStorePlugin, JSONObject string) {
        return new AppStoreObjectTask(appStorePlugin, string);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.processParams(object);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }


}
