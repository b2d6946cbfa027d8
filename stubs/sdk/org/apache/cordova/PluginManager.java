/*
 * Stand-in for Apache Cordova Android (org.apache.cordova). Holds the plugins of config.xml (made
 * on first use) and runs a page's exec call on the plugin of its service.
 */
package org.apache.cordova;

import android.util.Log;

import org.json.JSONException;

import java.util.Collection;
import java.util.LinkedHashMap;

public class PluginManager {

    private static final String TAG = "PluginManager";

    private final LinkedHashMap<String, CordovaPlugin> pluginMap = new LinkedHashMap<>();
    private final LinkedHashMap<String, PluginEntry> entryMap = new LinkedHashMap<>();
    private final CordovaInterface ctx;
    private final CordovaWebView app;

    public PluginManager(CordovaWebView cordovaWebView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.ctx = cordova;
        this.app = cordovaWebView;
        for (PluginEntry entry : pluginEntries) {
            entryMap.put(entry.service, entry);
        }
        for (PluginEntry entry : pluginEntries) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /**
     * The plugin for a service, made and initialised on first use; null for an unknown service.
     */
    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = pluginMap.get(service);
        if (null == plugin) {
            PluginEntry entry = entryMap.get(service);
            if (null == entry) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot make plugin " + entry.pluginClass, e);
                return null;
            }
            plugin.privateInitialize(service, ctx, app);
            pluginMap.put(service, plugin);
        }
        return plugin;
    }

    public void exec(String service, String action, String callbackId, String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        if (null == plugin) {
            Log.d(TAG, "exec() call to unknown plugin: " + service);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            boolean wasValidAction = plugin.execute(action, rawArgs, callbackContext);
            if (!wasValidAction) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.error(e.getMessage());
        }
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onResume(multitasking);
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onDestroy();
        }
    }
}
