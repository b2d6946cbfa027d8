package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.utils.JsonUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a web page's Cordova call: a model object goes back to the page as its JSON object.
 */
public class PluginResultUtils {

    public static void sendSuccess(Object result, CallbackContext callbackContext) {
        String json = JsonUtil.toJson(result);
        try {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, new JSONObject(json)));
        } catch (JSONException e) {
            // A value that is no JSON object (a string, a number) goes back as it is.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, json));
        }
    }

    public static void sendError(String message, CallbackContext callbackContext) {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
