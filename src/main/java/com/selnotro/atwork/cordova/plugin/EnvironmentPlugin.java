/*
 * Answers the web layer's "getScheduleUrl" action with the schedule URL configured in AppConfig;
 * any other action is left unhandled.
 */
package com.selnotro.atwork.cordova.plugin;

import com.selnotro.atwork.infrastructure.support.AppConfig;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * 获取环境的插件
 */
public class EnvironmentPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if ("getScheduleUrl".equals(action)) {
            String url = AppConfig.SCHEDULE_URL;
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, url));
            callbackContext.success();
            result = true;
        }

        // Stays false for any other action, and Cordova reports that back to the caller as an
        // invalid action.
        return result;

    }
}
