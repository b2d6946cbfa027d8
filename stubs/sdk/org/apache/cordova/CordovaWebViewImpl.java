/*
 * Stand-in for Apache Cordova Android (org.apache.cordova). Runs the plugins for a page in a real
 * android.webkit.WebView: a JavaScript bridge object ("_cordovaNative") takes the page's exec
 * calls, and the page gets window.cordova (exec, callbackFromNative) from BRIDGE_JS, which
 * SystemWebViewClient puts into each page, firing "deviceready" as Cordova does.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.List;

public class CordovaWebViewImpl implements CordovaWebView {

    public static final String BRIDGE_NAME = "_cordovaNative";

    /**
     * The page side of the bridge: cordova.exec(success, fail, service, action, args) and the
     * callbacks of each call.
     */
    public static final String BRIDGE_JS = "(function(){"
            + "if(window.cordova&&window.cordova.__bridge){return;}"
            + "var callbacks={},seq=0;"
            + "window.cordova={__bridge:true,"
            + "exec:function(success,fail,service,action,args){"
            + "var id=service+(++seq);"
            + "if(success||fail){callbacks[id]={success:success,fail:fail};}"
            + "window." + BRIDGE_NAME + ".exec(service,action,id,JSON.stringify(args===undefined?[]:args));},"
            + "callbackFromNative:function(id,isSuccess,status,args,keep){"
            + "var cb=callbacks[id];if(!cb){return;}"
            + "var f=isSuccess?cb.success:cb.fail;"
            + "if(!keep){delete callbacks[id];}"
            + "if(f){f.apply(null,args);}}};"
            + "var e=document.createEvent('Events');e.initEvent('deviceready',false,false);document.dispatchEvent(e);"
            + "})();";

    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CordovaInterface cordova;
    private PluginManager pluginManager;

    public CordovaWebViewImpl(WebView webView) {
        this.webView = webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries) {
        this.cordova = cordova;
        this.pluginManager = new PluginManager(this, cordova, pluginEntries);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ExposedJsApi(pluginManager), BRIDGE_NAME);
    }

    public CordovaInterface getCordova() {
        return cordova;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public Context getContext() {
        return webView.getContext();
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Puts window.cordova into the page shown now.
     */
    public void injectBridge() {
        evaluate(BRIDGE_JS);
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        int status = result.getStatus();
        boolean success = status == PluginResult.Status.OK.ordinal() || status == PluginResult.Status.NO_RESULT.ordinal();
        String js = "cordova.callbackFromNative(" + org.json.JSONObject.quote(callbackId) + "," + success + "," + status
                + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");";
        evaluate(js);
    }

    /**
     * Runs script in the page on the main thread (plugins answer from any thread).
     */
    public void evaluate(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> webView.evaluateJavascript(script, null));
        }
    }

    public void handlePause(boolean keepRunning) {
        if (null != pluginManager) {
            pluginManager.onPause(keepRunning);
        }
    }

    public void handleResume(boolean keepRunning) {
        if (null != pluginManager) {
            pluginManager.onResume(keepRunning);
        }
    }

    public void handleDestroy() {
        if (null != pluginManager) {
            pluginManager.onDestroy();
        }
        webView.removeJavascriptInterface(BRIDGE_NAME);
    }

    /**
     * The object the page calls as window._cordovaNative.
     */
    public static class ExposedJsApi {

        private final PluginManager pluginManager;

        ExposedJsApi(PluginManager pluginManager) {
            this.pluginManager = pluginManager;
        }

        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String arguments) {
            pluginManager.exec(service, action, callbackId, null == arguments ? "[]" : arguments);
        }
    }
}
