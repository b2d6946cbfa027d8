/*
 * Carries an int code and a CallbackContext to the static AtworkLocationPlugin.sendCodeResult,
 * deferring that call until the Runnable executes between the MobileDispatcher markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;

final class AtworkLocationSendCodeTask implements Runnable {
    private final int code;
    private final CallbackContext callbackContext;

    private AtworkLocationSendCodeTask(int code, CallbackContext callbackContext) {
        this.code = code;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(int code, CallbackContext callbackContext) {
        return new AtworkLocationSendCodeTask(code, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // This is a static call, so no plugin instance is captured, only the two values passed to
        // create.
        AtworkLocationPlugin.sendCodeResult(code, callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
