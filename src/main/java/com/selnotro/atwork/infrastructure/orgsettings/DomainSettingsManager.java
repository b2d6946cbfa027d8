package com.selnotro.atwork.infrastructure.orgsettings;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.model.domain.SwitchMode;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.SharedPreferencesUtils;

/**
 * Keeps the settings the server gives for the user's domain and answers what they decide.
 * Without stored settings every answer is the default of the settings model (for example no
 * forced password change, no gesture lock, email and online status on).
 */
public class DomainSettingsManager {

    private static final String SP_FILE = "sp_domain_settings";

    private static final String KEY_DOMAIN_SETTINGS = "KEY_DOMAIN_SETTINGS";

    private static final DomainSettingsManager sInstance = new DomainSettingsManager();

    public static DomainSettingsManager getInstance() {
        return sInstance;
    }

    /**
     * The stored settings, or null when none were saved.
     */
    @Nullable
    public DomainSettings getDomainSettings(Context context) {
        String json = SharedPreferencesUtils.getString(context, SP_FILE, KEY_DOMAIN_SETTINGS, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.fromJson(json, DomainSettings.class);
    }

    /**
     * Stores the settings and makes them the ones the app reads from now on.
     */
    public void saveDomainSettings(Context context, DomainSettings domainSettings) {
        SharedPreferencesUtils.putString(context, SP_FILE, KEY_DOMAIN_SETTINGS, JsonUtil.toJson(domainSettings));
        BaseApplication.domainSettings = domainSettings;
    }

    public void clear(Context context) {
        SharedPreferencesUtils.clearSharedPreferences(context, SP_FILE);
        BaseApplication.domainSettings = null;
    }

    @Nullable
    private DomainSettings settings() {
        return BaseApplication.getDomainSettings();
    }

    // ---- user settings ----

    public SwitchMode getPasswordChangeMode() {
        DomainSettings settings = settings();
        return null == settings || null == settings.userSettings ? SwitchMode.DISABLED : SwitchMode.valueOfStr(settings.userSettings.resetPassword);
    }

    /**
     * A change the domain asks for (ENABLED) may be skipped; a forced one (FORCE) may not.
     */
    public SwitchMode getPasswordSkipMode() {
        return SwitchMode.ENABLED == getPasswordChangeMode() ? SwitchMode.ENABLED : SwitchMode.DISABLED;
    }

    public PasswordStrength getPasswordStrength() {
        DomainSettings settings = settings();
        return null == settings || null == settings.userSettings ? PasswordStrength.MIDDLE : PasswordStrength.valueOfStr(settings.userSettings.passwordStrength);
    }

    /**
     * Patterns a new password must match; null when the domain sets none.
     */
    @Nullable
    public String[] getPasswordRegexes() {
        DomainSettings settings = settings();
        return null == settings || null == settings.userSettings ? null : settings.userSettings.passwordRegexs;
    }

    public SwitchMode getGestureLockMode() {
        DomainSettings settings = settings();
        return null == settings || null == settings.userSettings ? SwitchMode.DISABLED : SwitchMode.valueOfStr(settings.userSettings.screenLock);
    }

    /**
     * Like the password: an ENABLED gesture lock may be skipped, a FORCE one may not.
     */
    public SwitchMode getGestureSkipMode() {
        return SwitchMode.ENABLED == getGestureLockMode() ? SwitchMode.ENABLED : SwitchMode.DISABLED;
    }

    public boolean canModifyNickname() {
        DomainSettings settings = settings();
        return null != settings && null != settings.userSettings && settings.userSettings.nameModificationEnabled;
    }

    public boolean isOnlineEnabled() {
        DomainSettings settings = settings();
        return null == settings || null == settings.userSettings || settings.userSettings.onlineEnabled;
    }

    /**
     * 0 or above offers syncing contacts to the phone: 0 without limit, 1 limited; -1 when the
     * domain does not allow it.
     */
    public int getContactSyncMode() {
        DomainSettings settings = settings();
        if (null == settings || null == settings.userSettings || !settings.userSettings.mobileContactsEnabled) {
            return -1;
        }
        return "unlimit".equalsIgnoreCase(settings.userSettings.contactsSync) ? 0 : 1;
    }

    // ---- org settings ----

    public boolean isOrgApplyingEnabled() {
        DomainSettings settings = settings();
        return null != settings && null != settings.orgSettings && settings.orgSettings.requestEnabled;
    }

    /**
     * How many orgs a user may belong to; 1 (the default) means one org only.
     */
    public int getOrgMode() {
        DomainSettings settings = settings();
        return null == settings || null == settings.orgSettings ? 1 : settings.orgSettings.limit;
    }

    // ---- email, wechat, assets ----

    public boolean isEmailEnabled() {
        DomainSettings settings = settings();
        return null == settings || null == settings.emailSettings || settings.emailSettings.enabled;
    }

    public boolean isWeChatSyncEnabled() {
        DomainSettings settings = settings();
        return null != settings && settings.weixinSyncEnabled;
    }

    public boolean isWalletEnabled() {
        DomainSettings settings = settings();
        return null != settings && null != settings.assetsSettings && settings.assetsSettings.assetsEnabled;
    }

    public String getCurrencyNameZh() {
        DomainSettings settings = settings();
        return null == settings || null == settings.assetsSettings ? "" : settings.assetsSettings.cnName;
    }

    public String getCurrencyNameEn() {
        DomainSettings settings = settings();
        return null == settings || null == settings.assetsSettings ? "" : settings.assetsSettings.enName;
    }

    // ---- chat files ----

    /**
     * Read-only files may be viewed but not saved or forwarded one by one.
     */
    public boolean isFileReadMode() {
        DomainSettings settings = settings();
        return null != settings && null != settings.chatFileSettings && settings.chatFileSettings.mReadOnly;
    }

    public boolean isWatermarkEnabled() {
        DomainSettings settings = settings();
        return null != settings && null != settings.chatFileSettings && settings.chatFileSettings.showWatermark;
    }

    public boolean isFileExpireEnabled() {
        DomainSettings settings = settings();
        return null != settings && null != settings.chatFileSettings && settings.chatFileSettings.enableExpired;
    }

    /**
     * Days a sent file stays downloadable.
     */
    public int getFileExpireDays() {
        DomainSettings settings = settings();
        return null == settings || null == settings.chatFileSettings ? 0 : settings.chatFileSettings.retentionDays;
    }

    /**
     * Whether members who are not owner or admin may save discussion files to the cloud disk.
     */
    public boolean isDropboxEnabled() {
        DomainSettings settings = settings();
        return null != settings && null != settings.panSettings && settings.panSettings.userDiscussionEnabled;
    }

    // ---- watermarks: "show" or "hidden" ----

    public String getUserWatermark() {
        DomainSettings settings = settings();
        return null == settings || null == settings.watermarkSettings ? "" : settings.watermarkSettings.userWatermark;
    }

    public String getBingWatermark() {
        DomainSettings settings = settings();
        return null == settings || null == settings.watermarkSettings ? "" : settings.watermarkSettings.bingWatermark;
    }
}
