/*
 * Queries the device's connectivity: general availability, Wi-Fi versus mobile, and a coarse
 * 2G/3G/4G class from the telephony network type. It also reads the Wi-Fi IPv4 address and BSSID.
 * isIpInRanges chains these steps: it reads the Wi-Fi address, converts it to a number, and tests
 * it against wildcard ranges turned into numeric bounds.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.List;

public class NetworkUtils {

    /** 判断网络是否可用 **/
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null system service or a missing active network both count as unavailable.
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;

    }

    /**
     * Codes returned by getDataNetwork; is4G checks for DATA_NET_WORK_CMW, which LTE maps to.
     */
    static final int DATA_NET_WORK_UN_CONNECTED = 0;
    static final int DATA_NET_WORK_2G = 1;
    static final int DATA_NET_WORK_3G = 2;
    static final int DATA_NET_WORK_CMW = 3;

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Connecting counts as connected, so this can be true before traffic can flow.
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileInfo != null && mobileInfo.isConnectedOrConnecting();

    }

    public static boolean is2G(Context context) {
        return DATA_NET_WORK_2G == getDataNetwork(context);
    }

    public static boolean is3G(Context context) {
        return DATA_NET_WORK_3G == getDataNetwork(context);
    }

    public static boolean is4G(Context context) {
        return DATA_NET_WORK_CMW == getDataNetwork(context);
    }

    public static int getDataNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Several cases map to the same class in more than one group; the HSPA family is also 3G.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return DATA_NET_WORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return DATA_NET_WORK_CMW;

            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return DATA_NET_WORK_2G;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return DATA_NET_WORK_3G;

            // Any network type not listed, including unknown, returns DATA_NET_WORK_UN_CONNECTED,
            // so is2G, is3G and is4G are then all false.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return DATA_NET_WORK_UN_CONNECTED;
        }
    }


    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()){
            return intToIp(0);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddressInt = wifiInfo.getIpAddress();
        return intToIp(ipAddressInt);
    }

    private static String intToIp(int i) {
        return (i & 0xFF ) + "." +
                ((i >> 8 ) & 0xFF) + "." +
                ((i >> 16 ) & 0xFF) + "." +
                ( i >> 24 & 0xFF) ;
    }


    public static boolean isIpInRanges(Context context, List<String> ranges) {
        // Null or empty ranges return false before any Wi-Fi lookup.
        if (CollectionUtils.isEmpty(ranges)) {
            return false;
        }

        long ipAddress = ipToLong(getWifiIpAddress(context) );

        for (String psBundleRange : ranges) {
            boolean isInRange = isInRange(ipAddress,ipToLong(psBundleRange.replace("*", "0")),
                    ipToLong(psBundleRange.replace("*", "255")));

            if (isInRange) {
                return true;
            }
        }

        return false;

    }

    public static String getWifiBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getBSSID returns null when no network is connected.
        return wifiInfo.getBSSID();

    }

    private static long ipToLong(String strIp) {
        // The input must have four dot-separated integer parts; fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
        String[] ip = strIp.split("\\.");
        long a = Integer.parseInt(ip[0]);
        long b = Integer.parseInt(ip[1]);
        long c = Integer.parseInt(ip[2]);
        long d = Integer.parseInt(ip[3]);

        return a * 256 * 256 * 256 + b * 256 * 256 + c * 256 + d;
    }

    private static boolean isInRange(long ip, long ipStart, long ipEnd) {
        // Both bounds are inclusive.
        return (ip >= ipStart && ip <= ipEnd);
    }

}
