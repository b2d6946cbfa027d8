/*
 * Loads and caches organization settings. It throttles refreshes to one every two minutes unless
 * version -1 forces a reload. When the current organization is reset, the org, theme, apps and
 * about-me data are switched before its settings are reloaded. A load first fills the in-memory
 * cache from local storage and then asks the loader for newer data. A null result clears the
 * stored settings, and other results trigger an ORG_SETTINGS_CHANGE broadcast. Theme changes are
 * written into the cached settings and the whole map is saved as JSON.
 */
package com.selnotro.atwork.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.service2.OrganizationSettingsLoader;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.ThemeSettings;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgSettingsStore;
import com.selnotro.atwork.modules.aboutme.manager.AboutMeManager;
import com.selnotro.atwork.modules.advertisement.manager.AdvertisementManager;
import com.selnotro.atwork.modules.app.helper.AppSyncHelper;
import com.selnotro.theme.model.ThemeSource;
import com.selnotro.theme.view.ThemeManager;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 专门处理对于 organization settings 的管理
 * 包含 organization settings 的刷新时间戳
 */
public class OrgSettingsManager {
    /**
     * Created eagerly when the class loads.
     */
    private static OrgSettingsManager INSTANCE = new OrgSettingsManager();

    public static OrgSettingsManager getInstance() {
        return INSTANCE;
    }

    /**
     * compare local timestamp and last update time to decide if refresh should happen.
     * @param version -1 forces a reload regardless of the last update time.
     */
    public void refreshIfStale(Context context, long version) {
        long current = System.currentTimeMillis();
        // The window is 2 × 60 × 1000 = 120000 ms. For example, with the last update 60 s ago,
        // version 5 returns early while version -1 still reloads.
        if (current - OrganizationSettingsCache.lastUpdateTime < 2 * 60 * 1000 && version != -1) {
            return;
        }
        loadOrgSettings(context, version);
        // The timestamp is recorded when the load starts, not when it completes, so a failed load
        // still blocks refreshes for two minutes.
        OrganizationSettingsCache.lastUpdateTime = current;
    }

    /**
     * Switches the current organization before loading, because loadOrgSettings reads the org code
     * from OrgManager. Apps are synced only when the call is not part of a user login.
     */
    public void resetOrgSettings(Context context, String orgCode, boolean isUserLogin) {
        AdvertisementManager.getInstance().preloadMedia(context, orgCode);
        OrgManager.getInstance().setCurrentOrg(context, orgCode);
        ThemeManager.getInstance().changeOrgTheme(orgCode, null);

        if (!isUserLogin) {
            AppSyncHelper.syncApps();
        }

        AboutMeManager.refresh();

        // An empty org code drops the cached settings instead of requesting them.
        if (TextUtils.isEmpty(orgCode)) {
            OrganizationSettingsCache.getInstance().settingsMap = null;
        } else {
            loadOrgSettings(context, 0);
        }
    }

    /**
     * Behaves like a reset with isUserLogin false, so apps are always synced.
     */
    public void clearOrgSettings(Context context, String orgCode) {
        resetOrgSettings(context, orgCode, false);
    }

    /**
     *
     * @param version if this is -1, -1 is requested instead of the local versionId.
     */
    public void loadOrgSettings(@NonNull final Context context, @NonNull long version) {
        final String org = OrgManager.getInstance().getCurrentOrgCode(context);
        // The locally stored settings are placed in the cache first, so readers have data while
        // the request is in flight and after an error.
        OrganizationSettingsCache.getInstance().settingsMap = OrgManager.getInstance().getOrgSettings(context);

        // Any version other than -1 is replaced by the cached version, so 0 and -1 differ only in
        // whether the local version is sent.
        OrganizationSettingsLoader.getInstance().loadSettings(context, org,
                version != -1 ? OrganizationSettingsCache.getInstance().getVersion() : -1,
                new OrganizationSettingsLoader.SettingsCallback() {

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onSettingsLoaded(final Map<String, OrganizationSettings> data, final String org) {
                // The callback's data replaces the cache even when it is null.
                OrganizationSettingsCache.getInstance().settingsMap = data;
                if (data == null) {
                    OrgSettingsStore.getInstance().clearOrgSettings(context, org);
                } else {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ORG_SETTINGS_CHANGE"));
                }
            }

        });
    }

    /**
     * Creates ThemeSettings when missing and marks the theme as coming from the system source. The
     * whole cached map is serialized and saved even when orgId has no settings.
     */
    public void updateThemeType(Context context, String orgId, String type) {
        OrganizationSettings settings = OrganizationSettingsCache.getInstance().getSettings(orgId);
        if (settings != null) {
            ThemeSettings themeSettings = settings.themeSettings;
            if (themeSettings == null) {
                themeSettings = new ThemeSettings();
                settings.themeSettings = themeSettings;
            }
            themeSettings.mTheme = type;
            themeSettings.mType = ThemeSource.SYSTEM.toString();
        }

        // Persist OrganizationSettings
        Gson gson = new Gson();
        final String json = gson.toJson(OrganizationSettingsCache.getInstance().settingsMap);

        OrgManager.getInstance().saveOrgSettings(context, json);



    }

}
