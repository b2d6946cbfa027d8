/*
 * Queues a showMessage call on a WebViewPlugin for later execution with a JSONArray, and brackets
 * that call with the MobileDispatcher thread start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONArray;

/**
 * Defers showMessage until execution, passing the array reference held since creation.
 */
final class WebViewMessageTask implements Runnable {
    private final WebViewPlugin plugin;
    private final JSONArray array;

    private WebViewMessageTask(WebViewPlugin plugin, JSONArray array) {
        this.plugin = plugin;
        this.array = array;
    }

    public static Runnable create(WebViewPlugin plugin, JSONArray array) {
        return new WebViewMessageTask( plugin,  array);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // If showMessage throws, the end marker below is never reached, because no finally block
        // guards it.
        plugin.showMessage(array);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
