package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.json.JSONArray;

/**
 * Defers applyTitle until the runnable is executed. The array reference is the one captured at
 * creation.
 */
final class WebViewTitleTask implements Runnable {
    private final WebViewPlugin plugin;
    private final JSONArray array;

    private WebViewTitleTask(WebViewPlugin plugin, JSONArray array) {
        this.plugin = plugin;
        this.array = array;
    }

    public static Runnable create(WebViewPlugin plugin, JSONArray array) {
        return new WebViewTitleTask(plugin, array);
    }

    @Override
    public void run() {
        // Keep the call between the start and end markers.
        MobileDispatcher.IxnodorThreadStart();
        plugin.applyTitle(array);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
