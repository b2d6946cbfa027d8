package com.selnotro.atwork.cordova.plugin;

/**
 * Forwards onCall to openPendingWebView, with no thread markers and no captured arguments.
 */
final class WebViewOpenCallback implements WebViewPlugin.WebViewPluginCallback {
    private final WebViewPlugin plugin;

    private WebViewOpenCallback(WebViewPlugin plugin) {
        this.plugin = plugin;
    }

    public static WebViewPlugin.WebViewPluginCallback create(WebViewPlugin plugin) {
        return new WebViewOpenCallback( plugin);
    }

    @Override
    public void onCall() {
        plugin.openPendingWebView();
    }
}
