package com.ixnodor.agent.app.conf;

import android.content.res.AssetManager;

import com.ixnodor.agent.app.log.CLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The agent's local settings, read from the "agent" object of the app's settings file
 * (assets/beeworks.json): "appKey", "configUrl", "uploadUrl", "userInfoUrl", "liveUrl", and
 * optionally "debug", "saveIntervalSeconds", "userClassNames" (for crash attribution) and
 * "record" {"enabled", "host", "port"} (the action-record socket). Without an app key nothing is
 * sent.
 */
public class ConfManager {

    public static final String SETTINGS_FILE = "beeworks.json";
    public static final String SETTINGS_KEY = "agent";

    public static final AppInfo mappInfo = new AppInfo();
    public static final AtomicBoolean debug = new AtomicBoolean(false);
    public static final RecordConf mrecord = new RecordConf();
    public static final GeneralConf mgeneral = new GeneralConf();
    /**
     * Classes whose frames name the place of a crash (InterceptHelper takes the first match).
     */
    public static final List<String> userClassNames = new CopyOnWriteArrayList<String>();

    public static void init(AssetManager assets) {
        JSONObject agent = null;
        try {
            InputStream is = assets.open(SETTINGS_FILE);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            agent = new JSONObject(bos.toString("UTF-8")).optJSONObject(SETTINGS_KEY);
        } catch (Exception e) {
            CLog.e("[IXNODOR]", "Settings file " + SETTINGS_FILE + " could not be read: " + e);
        }
        if (agent == null) {
            return;
        }
        // A key set in code through setIxnodorAppKey is kept.
        String appKey = agent.optString("appKey", "");
        String current = mappInfo.getAppKey();
        if (current == null || current.equals("")) {
            mappInfo.setAppKey(appKey);
        }
        mappInfo.configUrl = optUrl(agent, "configUrl");
        mappInfo.dataURL = optUrl(agent, "uploadUrl");
        mappInfo.userInfo = optUrl(agent, "userInfoUrl");
        mappInfo.liveUrl = optUrl(agent, "liveUrl");

        if (agent.has("debug")) {
            debug.set(agent.optBoolean("debug"));
            CLog.setDebug(debug.get());
        }
        long saveInterval = agent.optLong("saveIntervalSeconds", 0);
        if (saveInterval > 0) {
            mgeneral.saveIntervalSeconds = saveInterval;
        }
        JSONArray classes = agent.optJSONArray("userClassNames");
        if (classes != null) {
            userClassNames.clear();
            for (int i = 0; i < classes.length(); i++) {
                String name = classes.optString(i, "");
                if (name.length() > 0) {
                    userClassNames.add(name);
                }
            }
        }
        JSONObject record = agent.optJSONObject("record");
        if (record != null) {
            mrecord.isRecord = record.optBoolean("enabled", false);
            mrecord.host = record.optString("host", null);
            mrecord.port = record.optInt("port", 0);
        }
    }

    private static String optUrl(JSONObject json, String key) {
        String url = json.optString(key, "");
        return url.length() == 0 ? null : url;
    }

    public static class AppInfo {
        private volatile String appKey = "";
        public volatile String configUrl;
        public volatile String dataURL;
        public volatile String userInfo;
        public volatile String liveUrl;

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey == null ? "" : appKey;
        }
    }

    /**
     * Action recording: each user event is sent with a screenshot to the record socket.
     */
    public static class RecordConf {
        public volatile boolean isRecord = false;
        public volatile String host;
        public volatile int port;
    }

    public static class GeneralConf {
        /**
         * While nothing can be sent, stored events older than this are dropped. Three days unless
         * the settings say otherwise.
         */
        volatile long saveIntervalSeconds = 3L * 24 * 60 * 60;

        public long getSaveIntervalSeconds() {
            return saveIntervalSeconds;
        }
    }
}
