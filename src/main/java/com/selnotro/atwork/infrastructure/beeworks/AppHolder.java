package com.selnotro.atwork.infrastructure.beeworks;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parsed BeeWorks config. The settings file (assets/beeworks.json) is read once, at the
 * first load; until then config is an empty config with defaults.
 */
public class AppHolder {

    public static final String SETTINGS_FILE = "beeworks.json";

    private static final AppHolder sInstance = new AppHolder();

    public BeeWorks config = new BeeWorks();

    private JSONObject mSettings;

    public static AppHolder getInstance() {
        return sInstance;
    }

    /**
     * Reads and parses the settings file on the first call and returns its JSON root; later calls
     * return the same root. A missing or broken file gives an empty root, so every setting keeps
     * its default.
     */
    public synchronized JSONObject load(Context context) {
        if (null == mSettings) {
            JSONObject settings;
            try {
                settings = new JSONObject(readAsset(context, SETTINGS_FILE));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                settings = new JSONObject();
            }
            config = BeeWorks.fromJson(settings);
            mSettings = settings;
        }
        return mSettings;
    }

    /**
     * The tab with this id, or null when the config has no such tab.
     */
    @Nullable
    public BeeWorksTabInfo getTab(Context context, String tabId) {
        load(context);
        for (BeeWorksTabInfo tab : config.tabs) {
            if (tab.id.equals(tabId)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * The groups of a native tab; empty when the tab is unknown.
     */
    public List<BeeWorksGroupLayout> getNativeGroups(Context context, String tabId) {
        BeeWorksTabInfo tab = getTab(context, tabId);
        return null == tab ? new ArrayList<BeeWorksGroupLayout>() : tab.groups;
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
