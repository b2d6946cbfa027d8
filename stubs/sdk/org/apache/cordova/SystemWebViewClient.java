/*
 * Stand-in for Apache Cordova Android (org.apache.cordova.engine.SystemWebViewClient, here in
 * org.apache.cordova). The WebViewClient of a Cordova page: puts the bridge into each page when it
 * has loaded. Hosts extend it for their own page events.
 */
package org.apache.cordova;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SystemWebViewClient extends WebViewClient {

    protected final CordovaWebViewImpl parentEngine;

    public SystemWebViewClient(CordovaWebViewImpl parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        parentEngine.injectBridge();
    }
}
