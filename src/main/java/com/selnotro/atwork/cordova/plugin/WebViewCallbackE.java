package com.selnotro.atwork.cordova.plugin;

/**
 * Forwards onCall to handleCall. Unlike the runnables here, it sets no thread markers.
 */
final class WebViewCallbackE implements WebViewPlugin.WebViewPluginCallback {
    private final WebViewPlugin plugin;

    private WebViewCallbackE(WebViewPlugin plugin) {
        this.plugin = plugin;
    }

    public static WebViewPlugin.WebViewPluginCallback create(WebViewPlugin plugin) {
        return new WebViewCallbackE( plugin);
    }

    @Override
    public void onCall() {
        plugin.handleCall();
    }
}
