/*
 * Adapts AppInstallManager.IntCallback to AtworkLocationPlugin. The text and CallbackContext fixed
 * at creation are joined with the status code delivered to onCode and passed on to
 * handlePunchStatus.
 */
package com.selnotro.atwork.cordova.plugin;

import org.apache.cordova.CallbackContext;

import com.selnotro.atwork.api.sdk.app.AppInstallManager;

final class AtworkLocationPunchCallback implements AppInstallManager.IntCallback {
    private final AtworkLocationPlugin plugin;
    private final String text;
    private final CallbackContext callbackContext;

    private AtworkLocationPunchCallback(AtworkLocationPlugin plugin, String text, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.text = text;
        this.callbackContext = callbackContext;
    }

    public static AppInstallManager.IntCallback create(AtworkLocationPlugin plugin, String text, CallbackContext callbackContext) {
        return new AtworkLocationPunchCallback(plugin, text, callbackContext);
    }

    @Override
    public void onCode(int statusCode) {
        // Unlike the Runnable tasks here, no MobileDispatcher markers wrap this call, and it runs
        // on whichever thread invokes onCode.
        plugin.handlePunchStatus(text, callbackContext, statusCode);
    }
}
