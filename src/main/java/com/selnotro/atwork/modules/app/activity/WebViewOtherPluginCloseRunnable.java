/*
 * Wraps a deferred close of another plugin in a Runnable. The callback bound at create time is
 * forwarded unchanged to doCloseOtherPlugin, between IxnodorThreadStart and IxnodorThreadEnd.
 */
package com.selnotro.atwork.modules.app.activity;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.cordova.plugin.WebViewPlugin;

/**
 * Defers activity.doCloseOtherPlugin for one plugin callback. Each instance carries its own
 * callback, so queued calls for different plugins stay separate.
 */
final class WebViewOtherPluginCloseRunnable implements Runnable {
    private final WebViewActivity activity;
    /**
     * Held by reference and passed on as given, including null; run never invokes the callback
     * itself.
     */
    private final WebViewPlugin.WebViewPluginCallback callback;

    private WebViewOtherPluginCloseRunnable(WebViewActivity webViewActivity, WebViewPlugin.WebViewPluginCallback webViewPluginCallback) {
        this.activity = webViewActivity;
        this.callback = webViewPluginCallback;
    }

    public static Runnable create(WebViewActivity webViewActivity, WebViewPlugin.WebViewPluginCallback webViewPluginCallback) {
        return new WebViewOtherPluginCloseRunnable(webViewActivity, webViewPluginCallback);
    }

    @Override
    public void run() {
        // If doCloseOtherPlugin throws, the exception leaves run before IxnodorThreadEnd is
        // called.
        MobileDispatcher.IxnodorThreadStart();
        this.activity.doCloseOtherPlugin(this.callback);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
