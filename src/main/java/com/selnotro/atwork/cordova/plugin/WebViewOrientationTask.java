/*
 * Carries a JSONArray to WebViewPlugin.applyOrientation, running that call only when the Runnable
 * executes and wrapping it in the MobileDispatcher start and end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONArray;

/**
 * Defers applyOrientation until execution, passing the array reference held since creation.
 */
final class WebViewOrientationTask implements Runnable {
    private final WebViewPlugin plugin;
    private final JSONArray array;

    private WebViewOrientationTask(WebViewPlugin plugin, JSONArray array) {
        this.plugin = plugin;
        this.array = array;
    }

    /**
     * The private constructor leaves this factory as the only entry point. It returns Runnable, so
     * callers never depend on the concrete type.
     */
    public static Runnable create(WebViewPlugin plugin, JSONArray array) {
        return new WebViewOrientationTask( plugin,  array);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        plugin.applyOrientation(array);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
