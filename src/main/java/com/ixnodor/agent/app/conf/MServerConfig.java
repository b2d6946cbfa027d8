package com.ixnodor.agent.app.conf;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.log.CLog;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The switches the agent's server hands out (the config request). The last answer is kept in
 * shared preferences, so it holds from the next start on even before the server answers again.
 */
public class MServerConfig {

    private static final String PREFS_NAME = "ixnodor_server_config";
    private static final String PREFS_KEY = "config";

    public volatile boolean isOpenCrash = true;
    public volatile boolean isOpenCurl = false;
    public volatile boolean isOpenLive = false;
    public volatile boolean isFreeSend = false;
    public volatile boolean isWifiSend = false;
    /** Seconds between uploads. */
    public final AtomicLong submitInterval = new AtomicLong(60);
    /** 1 stores events for the timed upload, 2 sends each at once, 3 also turns live data off. */
    public final AtomicInteger sendPolicy = new AtomicInteger(1);
    /** The free-time window for uploads, hours of the day [start, end). */
    public volatile int freeStartHour = 0;
    public volatile int freeEndHour = 6;

    private final Context context;

    public MServerConfig(Context context) {
        this.context = context;
    }

    public void getSharedPreference() {
        try {
            String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_KEY, null);
            if (saved != null) {
                apply(new JSONObject(saved));
            }
        } catch (Exception e) {
            CLog.e("[IXNODOR]", "Saved server config is unreadable: " + e);
        }
    }

    /**
     * Takes the server's answer; an unreadable answer changes nothing.
     */
    public void parse(String json) {
        try {
            JSONObject config = new JSONObject(json);
            apply(config);
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(PREFS_KEY, config.toString());
            editor.commit();
        } catch (Exception e) {
            CLog.e("[IXNODOR]", "Server config is unreadable: " + e);
        }
    }

    private void apply(JSONObject config) {
        isOpenCrash = config.optBoolean("isOpenCrash", isOpenCrash);
        isOpenCurl = config.optBoolean("isOpenCurl", isOpenCurl);
        isOpenLive = config.optBoolean("isOpenLive", isOpenLive);
        isFreeSend = config.optBoolean("isFreeSend", isFreeSend);
        isWifiSend = config.optBoolean("isWifiSend", isWifiSend);
        long interval = config.optLong("submitInterval", submitInterval.get());
        if (interval > 0) {
            submitInterval.set(interval);
        }
        int policy = config.optInt("sendPolicy", sendPolicy.get());
        if (policy >= 1 && policy <= 3) {
            sendPolicy.set(policy);
        }
        int start = config.optInt("freeStartHour", freeStartHour);
        int end = config.optInt("freeEndHour", freeEndHour);
        if (start >= 0 && start < 24 && end >= 0 && end <= 24) {
            freeStartHour = start;
            freeEndHour = end;
        }
    }
}
