/*
 * A single shared instance lazily loads per-domain organization settings from OrgManager into a
 * map keyed by domain id. It answers questions about one domain from that map. Almost every lookup
 * goes through getSettings, which fills the map from BaseApplication.appContext on first use. When
 * a domain has no entry, each query falls back to a fixed default, and the defaults differ:
 * visibility and external access allow, while being the current allowed org, auto join, custom
 * login page and meetings deny.
 */
package com.selnotro.atwork.infrastructure.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.DiscussionSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.ThemeSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrganizationSettingsCache {
    private static final String TAG = OrganizationSettingsCache.class.getSimpleName();
    private static OrganizationSettingsCache sInstance = new OrganizationSettingsCache();

    /**
     * The field is public, so a direct assignment replaces what every getter sees. Setting it to
     * null makes the next getSettingsMap reload from OrgManager.
     */
    public Map<String, OrganizationSettings> settingsMap;

    public static long lastUpdateTime = 0;

    public static OrganizationSettingsCache getInstance() {
        return sInstance;
    }

    @Nullable
    public Map<String, OrganizationSettings> getSettingsMap() {
        // While OrgManager returns null, every call repeats the load, because a missing map is
        // never stored.
        if (null == settingsMap) {
            settingsMap = OrgManager.getInstance().getOrgSettings(BaseApplication.appContext);
        }

        return settingsMap;
    }

    @Nullable
    public OrganizationSettings getSettings(String domainId) {
        Map<String, OrganizationSettings> settingsMap = getSettingsMap();

        return null != settingsMap ? settingsMap.get(domainId) : null;
    }

    /**
     * Reads the field directly without loading it, so it returns -1 until some other getter has
     * filled the map. Otherwise it returns the modifyTime of the last non-null entry reached in
     * the map's iteration order, or -1 if every entry is null.
     */
    public long getVersion() {
        long version = -1;
        if (settingsMap != null && !settingsMap.isEmpty()) {
            for (String key : settingsMap.keySet()) {
                OrganizationSettings settings = settingsMap.get(key);
                if (settings != null) {
                    version = settings.modifyTime;
                }
            }
        }

        return version;
    }

    /**
     * An unknown domain counts as not restricted. A known domain is restricted when
     * accessSettings.enabled is false, so accessSettings must be present for every domain in the
     * map.
     */
    public boolean isRestricted(String domainId) {
        OrganizationSettings orgSettings = getSettings(domainId);
        if (orgSettings == null) {
            return false;
        } else {
            return !orgSettings.accessSettings.enabled;
        }
    }

    /**
     * Returns an empty string for an unknown domain instead of null.
     */
    public String getDisplayName(String domainId) {
        OrganizationSettings orgSettings = getSettings(domainId);
        if (orgSettings == null) {
            return "";
        }
        return orgSettings.displayName;
    }

    /**
     * Compares memberType without regard to case: employee gives 0 and org gives 1. Anything else
     * gives 2, including null text or an unknown domain. For example, EMPLOYEE yields 0 and guest
     * yields 2.
     */
    public int getMemberType(String domainId) {
        OrganizationSettings orgSettings = getSettings(domainId);
        int memberType = 2;
        if (orgSettings != null) {
            if ("employee".equalsIgnoreCase(orgSettings.memberType)) {
                memberType = 0;
            } else if ("org".equalsIgnoreCase(orgSettings.memberType)) {
                memberType = 1;
            }
        }
        return memberType;
    }

    @Nullable
    public ThemeSettings getThemeSettings(String domainId) {
        OrganizationSettings orgSettings = getSettings(domainId);
        return null != orgSettings ? orgSettings.themeSettings : null;
    }

    /**
     * Unknown domains are treated as visible.
     */
    public boolean isVisible(String domainId) {
        OrganizationSettings settings = getSettings(domainId);
        if(settings == null) {
            return true;
        }
        return settings.visible;
    }

    /**
     * The current org code comes from OrgManager. If there are no settings for that code, the org
     * is reported as not allowed.
     */
    public boolean isCurrentOrgAllowed(Context context) {
        String currentDomainId = OrgManager.getInstance().getCurrentOrgCode(context);
        OrganizationSettings settings = getSettings(currentDomainId);
        return settings != null && settings.allowed;
    }

    public boolean isAutoJoin(String domainId) {
        OrganizationSettings settings = getSettings(domainId);
        return settings != null && settings.autoJoin;
    }

    /**
     * Unknown domains allow external access, the opposite default to isAutoJoin.
     */
    public boolean isExternalAllowed(String domainId) {
        OrganizationSettings settings = getSettings(domainId);
        return settings == null || settings.externalAllowed;
    }

    public boolean isCustomLoginPage(Context context, String domainId) {
        OrganizationSettings settings = getSettings(domainId);
        if (settings == null || settings.loginPageSettings == null) {
            return false;
        }
        return settings.loginPageSettings.custom;
    }

    public String getLoginPageColor(Context context, String domainId) {
        OrganizationSettings settings = getSettings(domainId);
        if (settings == null || settings.loginPageSettings == null) {
            return "";
        }
        return settings.loginPageSettings.color;
    }

    /**
     * Returns null when there are no settings, no login page settings or an empty urls string.
     * Otherwise it splits on commas with no trimming: "a,b" gives two entries, while "a, b" keeps
     * a leading space on the second entry.
     */
    @Nullable
    public String[] getLoginPageUrls(Context context, String domainId) {
        OrganizationSettings settings = getSettings(domainId);
        if (settings == null || settings.loginPageSettings == null || StringUtils.isEmpty(settings.loginPageSettings.urls)) {
            return null;
        }

        return settings.loginPageSettings.urls.split(",");
    }

    /**
     * Returns none when the domain or its navi settings are missing. Passing that check means
     * getSettings has already filled settingsMap, so reading the field directly cannot hit a null
     * map.
     */
    public String getNaviLayout(String domainId) {
        if (!hasNaviSettings(domainId)) {
            return "none";
        }
        return settingsMap.get(domainId).naviSettings.layout;
    }

    public boolean isCustomDiscussion(String domainId) {
        OrganizationSettings settings = getSettings(domainId);
        if (null == settings) {
            return false;
        }

        DiscussionSettings discussionSettings = settings.discussionSettings;
        // Only the exact lowercase value custom counts here, unlike the case-insensitive
        // memberType comparison.
        return (null != discussionSettings) && "custom".equals(discussionSettings.mOwner);
    }

    private boolean hasNaviSettings(String domainId) {
        OrganizationSettings settings = getSettings(domainId);
        return settings != null && settings.naviSettings != null;
    }

    /**
     * Missing meeting settings mean meetings are disabled. In the same case, getMeetingVersion
     * reports 0.
     */
    public boolean isMeetingEnabled(String domainId) {
        if (!hasMeetingSettings(domainId)) {
            return false;
        }
        return settingsMap.get(domainId).meetingSettings.enabled;
    }

    public int getMeetingVersion(String domainId) {
        if (!hasMeetingSettings(domainId)) {
            return 0;
        }
        return settingsMap.get(domainId).meetingSettings.version;
    }

    private boolean hasMeetingSettings(String domainId) {
        OrganizationSettings settings = getSettings(domainId);
        return settings != null && settings.meetingSettings != null;
    }

    /**
     * Looks up the current org code. It returns a new empty list when there are no settings or no
     * VPN list. Otherwise it returns the stored list itself, so changes the caller makes to it
     * alter the cached settings.
     */
    @NonNull
    public List<VpnSettings> getVpnSettings(Context context) {
        OrganizationSettings settings = getSettings(OrgManager.getInstance().getCurrentOrgCode(context));

        if(null == settings) {
            return new ArrayList<>();
        }

        if (settings.vpnSettings == null) return new ArrayList<>();
        return settings.vpnSettings;
    }
}
