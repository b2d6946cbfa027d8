/*
 * Stores one organization-settings string per domain in SharedPreferences through one eagerly
 * created shared instance. Saving, reading and clearing all build the same file name from the
 * domain id, so each call acts on that domain's data.
 */
package com.selnotro.atwork.infrastructure.orgsettings;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.SharedPreferencesUtils;

public class OrgSettingsStore {
    private static final String TAG = OrgSettingsStore.class.getSimpleName();
    private static OrgSettingsStore instance = new OrgSettingsStore();

    public static OrgSettingsStore getInstance() {
        return instance;
    }

    public void saveOrgSettings(Context context, String domainId, String orgSettings) {
        // For domain id "d1" the file is "d1_SP_ORG_SETTINGS_FILE", and the string goes under the
        // fixed key.
        SharedPreferencesUtils.putString(context, domainId + "_SP_ORG_SETTINGS_FILE", "ORG_SETTINGS_DATA",orgSettings);
    }

    public String getOrgSettings(Context context, String domainId) {
        // The default of "" is what a caller gets when nothing is stored for the domain.
        return SharedPreferencesUtils.getString(context, domainId + "_SP_ORG_SETTINGS_FILE", "ORG_SETTINGS_DATA", "");
    }

    public void clearOrgSettings(Context context, String domainId){
        SharedPreferencesUtils.clearSharedPreferences(context, domainId + "_SP_ORG_SETTINGS_FILE");
    }
}
