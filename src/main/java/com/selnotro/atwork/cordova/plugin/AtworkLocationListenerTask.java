/*
 * Defers LocationListener.handleArgs until the Runnable executes, passing the JSONArray and
 * CallbackContext captured at creation. The call is bracketed by the MobileDispatcher start and
 * end markers.
 */
package com.selnotro.atwork.cordova.plugin;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

final class AtworkLocationListenerTask implements Runnable {
    private final AtworkLocationPlugin.LocationListener listener;
    private final JSONArray array;
    private final CallbackContext callbackContext;

    private AtworkLocationListenerTask(AtworkLocationPlugin.LocationListener listener, JSONArray array, CallbackContext callbackContext) {
        this.listener = listener;
        this.array = array;
        this.callbackContext = callbackContext;
    }

    public static Runnable create(AtworkLocationPlugin.LocationListener listener, JSONArray array, CallbackContext callbackContext) {
        return new AtworkLocationListenerTask(listener, array, callbackContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // Arguments go in the order array, then context. The end marker below runs only if this
        // call returns normally, since there is no finally.
        listener.handleArgs(array, callbackContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
