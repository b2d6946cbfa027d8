/*
 * Reports the name and BSSID of the current Wi-Fi connection to the web layer as a WifiInfoJson.
 * It replies with an empty error string when Wi-Fi is not connected or the Wi-Fi system service is
 * unavailable.
 */
package com.selnotro.atwork.cordova.plugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.cordova.plugin.model.WifiInfoJson;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class NetInfoPlugin extends CordovaPlugin {


    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {

        if ("getWifiInfo".equals(action)) {
            // Without a Wi-Fi connection the call ends here with an empty error message. It still
            // returns true because the action name was recognized.
            if (!NetworkUtils.isWifiConnected(AtworkApplication.appContext)) {
                callbackContext.error("");
                return true;
            }

            WifiManager wifiManager = (WifiManager) AtworkApplication.appContext.getSystemService(Context.WIFI_SERVICE);

            if (null != wifiManager) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                String bssid = wifiInfo.getBSSID();
                // Android can report the SSID wrapped in double quotes, for example "Office" for a
                // network named Office, so every quote is removed to leave the bare name.
                String ssid = wifiInfo.getSSID().replace("\"", "");

                WifiInfoJson wifiInfoJson = new WifiInfoJson();
                wifiInfoJson.bssid = bssid;
                wifiInfoJson.mName = ssid;


                PluginResultUtils.sendSuccess(wifiInfoJson, callbackContext);

            } else {
                callbackContext.error("");
            }
            return true;


        }
        return false;
    }
}
