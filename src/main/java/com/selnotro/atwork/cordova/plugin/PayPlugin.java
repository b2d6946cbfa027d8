/*
 * Starts a WeChat Pay request from the web layer and keeps the Cordova callback and the WeChat app
 * id in static state guarded by one lock. execute parses the args and hands them to
 * sendWxPayRequest, which records the callback and app id under the lock before sending the
 * request through the WeChat SDK. Other code can read both values through getPendingCallback and
 * getAppId, and release clears them.
 */
package com.selnotro.atwork.cordova.plugin;

import android.support.annotation.Nullable;

import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.cordova.plugin.model.PayRequestJson;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class PayPlugin extends CordovaPlugin {

    private static final Object sLock = new Object();
    /**
     * Only one payment is tracked at a time, so a new request overwrites the callback of any
     * earlier one that is still pending.
     */
    private static CallbackContext pendingCallback = null;
    private static String appId = null;

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {

        if ("wxPay".equals(action)) {

            PayRequestJson payRequestJson = NetGsonHelper.fromCordovaJson(args, PayRequestJson.class);
            if (null != payRequestJson) {
                sendWxPayRequest(callbackContext, payRequestJson);

            }

            return true;

        }

        return false;

    }


    private void sendWxPayRequest(final CallbackContext callbackContext, PayRequestJson payRequestJson) {

        synchronized (sLock) {
            pendingCallback = callbackContext;
            // fall back to the configured WeChat app id when the request carries none
            if (StringUtils.isEmpty(payRequestJson.appId)) {
                appId = AppHolder.getInstance().config.thirdParty.wechat.appId;
            } else {
                appId = payRequestJson.appId;

            }
        }

        IWXAPI wxapi = WXAPIFactory.createWXAPI(this.cordova.getActivity(), appId);

        // The app id is registered with the WeChat SDK before sendReq, so the request goes out
        // under that id.
        wxapi.registerApp(appId);

        wxapi.sendReq(payRequestJson.requestData);


    }


    @Nullable
    public static CallbackContext getPendingCallback() {
        synchronized (sLock) {
            return pendingCallback;
        }
    }

    public static String getAppId() {
        synchronized (sLock) {
            return appId;
        }

    }


    public static void release() {
        synchronized (sLock) {
            pendingCallback = null;
            appId = null;
        }
    }


}
