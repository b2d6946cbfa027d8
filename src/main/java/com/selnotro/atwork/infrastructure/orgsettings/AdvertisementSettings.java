/*
 * Caches ad configs and their refresh time in one preference file, keyed by prefix, current org
 * code and ad type. saveAdvertisementConfigs stores the list as Gson JSON, and
 * getAdvertisementConfigs reads it back. setCacheTime and getCacheTime do the same for a long.
 * Because key() reads the current org on every call, switching org makes later reads and writes
 * use that org's entries.
 */
package com.selnotro.atwork.infrastructure.orgsettings;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;
import com.selnotro.atwork.infrastructure.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of the current org, per ad type, and when each type was last refreshed.
 */
public class AdvertisementSettings {

    private static final String SP_FILE = "sp_advertisement";

    private static final String KEY_CONFIGS = "KEY_CONFIGS_";

    private static final String KEY_CACHE_TIME = "KEY_CACHE_TIME_";

    private static final AdvertisementSettings sInstance = new AdvertisementSettings();

    public static AdvertisementSettings getInstance() {
        return sInstance;
    }

    /**
     * For example, org code O1 and type splash give KEY_CONFIGS_O1_splash; the type string goes in
     * unchanged.
     */
    private String key(Context context, String prefix, String type) {
        return prefix + OrgManager.getInstance().getCurrentOrgCode(context) + "_" + type;
    }

    public void saveAdvertisementConfigs(Context context, String type, List<AdvertisementConfig> configs) {
        SharedPreferencesUtils.putString(context, SP_FILE, key(context, KEY_CONFIGS, type), new Gson().toJson(configs));
    }

    /**
     * Never null; empty when no ads of this type are stored.
     */
    public List<AdvertisementConfig> getAdvertisementConfigs(Context context, String type) {
        String json = SharedPreferencesUtils.getString(context, SP_FILE, key(context, KEY_CONFIGS, type), "");
        // The TypeToken carries the list's element type, so Gson builds AdvertisementConfig items.
        // An empty stored string skips parsing altogether.
        List<AdvertisementConfig> configs = TextUtils.isEmpty(json) ? null : new Gson().<List<AdvertisementConfig>>fromJson(json, new TypeToken<List<AdvertisementConfig>>() {
        }.getType());
        // A new ArrayList stands in when nothing was parsed, so callers never get null.
        return null == configs ? new ArrayList<AdvertisementConfig>() : configs;
    }

    public void setCacheTime(Context context, String type, long time) {
        SharedPreferencesUtils.putLong(context, SP_FILE, key(context, KEY_CACHE_TIME, type), time);
    }

    /**
     * -1 when the type was never refreshed.
     */
    public long getCacheTime(Context context, String type) {
        return SharedPreferencesUtils.getLong(context, SP_FILE, key(context, KEY_CACHE_TIME, type), -1L);
    }
}
