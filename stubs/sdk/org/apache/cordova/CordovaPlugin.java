/*
 * Stand-in for Apache Cordova Android (org.apache.cordova). Base of the app's plugins: a page's
 * cordova.exec(success, fail, service, action, args) reaches execute(action, rawArgs, callback)
 * of the plugin that config.xml names for the service.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaWebView webView;
    public CordovaInterface cordova;
    private String serviceName;

    public final void privateInitialize(String serviceName, CordovaInterface cordova, CordovaWebView webView) {
        this.serviceName = serviceName;
        this.cordova = cordova;
        this.webView = webView;
        initialize(cordova, webView);
        pluginInitialize();
    }

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    }

    protected void pluginInitialize() {
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * rawArgs is the JSON array of the page's arguments. Returns false for an unknown action.
     */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        JSONArray args = new JSONArray(rawArgs);
        return execute(action, args, callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onPause(boolean multitasking) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }
}
