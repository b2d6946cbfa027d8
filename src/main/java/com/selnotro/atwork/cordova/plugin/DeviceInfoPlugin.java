/*
 * Each of the two actions queues a task, built from this plugin and the callback, on Cordova's
 * thread pool and returns true at once. getDeviceInfo and getDeviceStatus each fill a plain object
 * whose @SerializedName keys become the JSON field names sent through
 * PluginResultUtils.sendSuccess. Any other action returns false.
 */
package com.selnotro.atwork.cordova.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * The device a web app runs on: what it is (getDeviceInfo) and its state now (getDeviceStatus:
 * network, battery).
 */
public class DeviceInfoPlugin extends CordovaPlugin {

    private static final String ACTION_GET_DEVICE_INFO = "getDeviceInfo";
    private static final String ACTION_GET_DEVICE_STATUS = "getDeviceStatus";

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        if (ACTION_GET_DEVICE_INFO.equals(action)) {
            cordova.getThreadPool().execute(DeviceInfoTask.create(this, callbackContext));
            return true;
        }
        if (ACTION_GET_DEVICE_STATUS.equals(action)) {
            cordova.getThreadPool().execute(DeviceStatusTask.create(this, callbackContext));
            return true;
        }
        // Returning false tells Cordova that this plugin does not handle the action.
        return false;
    }

    /**
     * cordova.getActivity() serves both as the context for account and package lookups and as the
     * source of display metrics.
     */
    void getDeviceInfo(CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        DeviceInfo info = new DeviceInfo();
        info.deviceId = AccountManager.getInstance().getDeviceId(activity);
        info.platform = "Android";
        info.systemVersion = Build.VERSION.RELEASE;
        info.model = Build.MODEL;
        info.manufacturer = Build.MANUFACTURER;
        info.appName = PackageUtils.getAppName(activity);
        info.appVersion = PackageUtils.getVersionName(activity);
        info.appBuild = PackageUtils.getVersionCode(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // These are physical pixels for the current orientation, so the values swap when the
        // device rotates. density is the dp scale: 1080 px at 3.0 is 360 dp.
        info.screenWidth = metrics.widthPixels;
        info.screenHeight = metrics.heightPixels;
        info.density = metrics.density;
        PluginResultUtils.sendSuccess(info, callbackContext);
    }

    void getDeviceStatus(CallbackContext callbackContext) {
        Context context = cordova.getActivity();
        DeviceStatus status = new DeviceStatus();
        status.networkAvailable = NetworkUtils.isNetworkAvailable(context);
        // The checks run from most to least general, and the first match wins. After "none" comes
        // wifi, then 4g, 3g and 2g, and any other connection is "mobile".
        if (!status.networkAvailable) {
            status.network = "none";
        } else if (NetworkUtils.isWifiConnected(context)) {
            status.network = "wifi";
        } else if (NetworkUtils.is4G(context)) {
            status.network = "4g";
        } else if (NetworkUtils.is3G(context)) {
            status.network = "3g";
        } else if (NetworkUtils.is2G(context)) {
            status.network = "2g";
        } else {
            status.network = "mobile";
        }
        // Passing a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
        // Intent without subscribing, so there is nothing to unregister. A null result means no
        // such broadcast is held.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != battery) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The percent uses integer division, so level 37 of scale 50 gives 74. A missing extra
            // (-1) or a scale of 0 gives -1 instead, which also avoids dividing by zero.
            status.batteryLevel = 0 < scale && 0 <= level ? level * 100 / scale : -1;
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // EXTRA_PLUGGED is 0 when the device runs on battery and nonzero for any power source,
            // so charging means plugged in.
            status.charging = 0 != plugged;
        } else {
            // charging keeps its default of false on this path.
            status.batteryLevel = -1;
        }
        PluginResultUtils.sendSuccess(status, callbackContext);
    }

    /**
     * appBuild holds the int version code, while appVersion holds the version name text.
     */
    public static class DeviceInfo {
        @SerializedName("deviceId")
        public String deviceId;
        @SerializedName("platform")
        public String platform;
        @SerializedName("systemVersion")
        public String systemVersion;
        @SerializedName("model")
        public String model;
        @SerializedName("manufacturer")
        public String manufacturer;
        @SerializedName("appName")
        public String appName;
        @SerializedName("appVersion")
        public String appVersion;
        @SerializedName("appBuild")
        public int appBuild;
        @SerializedName("screenWidth")
        public int screenWidth;
        @SerializedName("screenHeight")
        public int screenHeight;
        @SerializedName("density")
        public float density;
    }

    /**
     * network is always one of "none", "wifi", "4g", "3g", "2g" or "mobile". batteryLevel is a
     * percent, or -1 when it is unknown.
     */
    public static class DeviceStatus {
        @SerializedName("network")
        public String network;
        @SerializedName("networkAvailable")
        public boolean networkAvailable;
        @SerializedName("batteryLevel")
        public int batteryLevel;
        @SerializedName("charging")
        public boolean charging;
    }
}
