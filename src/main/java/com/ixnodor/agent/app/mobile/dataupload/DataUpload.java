package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.conf.ConfManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connections to the agent's upload URLs (from the settings): POST, form content type, 8 s
 * connect timeout, not yet connected. Null when the URL is missing or unusable.
 */
public class DataUpload {

    public static HttpURLConnection getCommonConn() {
        return getConn(ConfManager.mappInfo.dataURL);
    }

    public static HttpURLConnection getLiveConn() {
        return getConn(ConfManager.mappInfo.liveUrl);
    }

    private static HttpURLConnection getConn(String urlString) {
        if (urlString == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(8000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return conn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
