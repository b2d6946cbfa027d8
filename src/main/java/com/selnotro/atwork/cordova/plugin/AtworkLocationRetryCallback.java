/*
 * Adapts AppInstallManager.IntCallback so that a later status report reaches
 * AtworkLocationPlugin.handleRetryStatus along with the text, code and CallbackContext bound by
 * create.
 */
package com.selnotro.atwork.cordova.plugin;

import org.apache.cordova.CallbackContext;

import com.selnotro.atwork.api.sdk.app.AppInstallManager;

/**
 * Two codes meet here: one fixed at creation and statusCode from onCode. handleRetryStatus receives
 * both, the captured one first.
 */
final class AtworkLocationRetryCallback implements AppInstallManager.IntCallback {
    private final AtworkLocationPlugin plugin;
    private final String text;
    /**
     * Fixed for the life of the instance, so using a different code needs a new callback from
     * create.
     */
    private final int code;
    private final CallbackContext callbackContext;

    private AtworkLocationRetryCallback(AtworkLocationPlugin plugin, String text, int code, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.text = text;
        this.code = code;
        this.callbackContext = callbackContext;
    }

    public static AppInstallManager.IntCallback create(AtworkLocationPlugin plugin, String text, int code, CallbackContext callbackContext) {
        return new AtworkLocationRetryCallback(plugin, text, code, callbackContext);
    }

    @Override
    public void onCode(int statusCode) {
        // The order is text, captured code, context, then the new statusCode. Both codes are int,
        // so swapping them would still compile.
        plugin.handleRetryStatus(text, code, callbackContext, statusCode);
    }
}
