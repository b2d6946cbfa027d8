/*
 * Stand-in for Apache Cordova Android (org.apache.cordova). The web view that runs the plugins
 * for a page.
 */
package org.apache.cordova;

import android.content.Context;
import android.view.View;

public interface CordovaWebView {

    View getView();

    Context getContext();

    void loadUrl(String url);

    /**
     * Hands a plugin's result to the page's callback of that exec call.
     */
    void sendPluginResult(PluginResult result, String callbackId);

    PluginManager getPluginManager();
}
