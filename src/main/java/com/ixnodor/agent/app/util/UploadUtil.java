/*
 * Two checks. One compares the local hour with the free-time window in
 * MobileDispatcher.mServerConfig; the other asks ConnectivityManager whether the active network is
 * a connected Wi-Fi one.
 */
package com.ixnodor.agent.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.Calendar;

public class UploadUtil {

    /**
     * Whether the current hour lies in the server's free-time window; a window whose end is
     * before its start runs over midnight.
     */
    public static boolean isFreeTime() {
        MServerConfig config = MobileDispatcher.mServerConfig;
        if (config == null) {
            return false;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int start = config.freeStartHour;
        int end = config.freeEndHour;
        // The end hour is exclusive. With start 22 and end 6, hours 22, 23 and 0 to 5 count. With
        // start equal to end, this branch is taken and no hour counts.
        if (start <= end) {
            return hour >= start && hour < end;
        }
        return hour >= start || hour < end;
    }

    public static boolean isWifiNet(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }
}
