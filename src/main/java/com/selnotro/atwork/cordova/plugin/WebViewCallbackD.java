package com.selnotro.atwork.cordova.plugin;

/**
 * Forwards onCall to handleSecondaryCall, with no thread markers and no captured arguments.
 */
final class WebViewCallbackD implements WebViewPlugin.WebViewPluginCallback {
    private final WebViewPlugin plugin;

    private WebViewCallbackD(WebViewPlugin plugin) {
        this.plugin = plugin;
    }

    public static WebViewPlugin.WebViewPluginCallback create(WebViewPlugin plugin) {
        return new WebViewCallbackD( plugin);
    }

    @Override
    public void onCall() {
        plugin.handleSecondaryCall();
    }
}
