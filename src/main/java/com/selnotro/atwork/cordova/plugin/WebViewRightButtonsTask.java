/*
 * Carries a JSONArray to WebViewPlugin.applyRightButtons and makes that call only when the
 * Runnable executes, between the MobileDispatcher thread start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONArray;

/**
 * Defers applyRightButtons until execution, passing the array reference held since creation.
 */
final class WebViewRightButtonsTask implements Runnable {
    private final WebViewPlugin plugin;
    private final JSONArray array;

    private WebViewRightButtonsTask(WebViewPlugin plugin, JSONArray array) {
        this.plugin = plugin;
        this.array = array;
    }

    public static Runnable create(WebViewPlugin plugin, JSONArray array) {
        return new WebViewRightButtonsTask( plugin,  array);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // There is no finally, so the end marker after this line runs only if applyRightButtons
        // returns normally.
        plugin.applyRightButtons(array);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
