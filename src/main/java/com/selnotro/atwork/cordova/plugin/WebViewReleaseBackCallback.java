package com.selnotro.atwork.cordova.plugin;

/**
 * Forwards onCall to releaseBack. Unlike the runnables here, it sets no thread markers.
 */
final class WebViewReleaseBackCallback implements WebViewPlugin.WebViewPluginCallback {
    private final WebViewPlugin plugin;

    private WebViewReleaseBackCallback(WebViewPlugin plugin) {
        this.plugin = plugin;
    }

    public static WebViewPlugin.WebViewPluginCallback create(WebViewPlugin plugin) {
        return new WebViewReleaseBackCallback( plugin);
    }

    @Override
    public void onCall() {
        plugin.releaseBack();
    }
}
