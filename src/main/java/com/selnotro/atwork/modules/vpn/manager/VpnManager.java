/*
 * Static entry point for the organization VPN. It picks the current VPN settings for the active
 * org: the saved choice, else the default entry, else the first, with IPSEC entries filtered out.
 * It fills a VpnConfigBuilder with credentials according to the auth type, and routes connect,
 * status query, app-click and clear requests to the OpenVPN or Sangfor helpers by the settings'
 * type. Each lookup re-reads the settings cache for the current org code. App-click handling keeps
 * static launch state in lastLaunchTime and launching to drop repeated clicks.
 */
package com.selnotro.atwork.modules.vpn.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnAuthType;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.CredentialStore;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.vpn.callback.CompletionCallback;
import com.selnotro.atwork.modules.vpn.callback.StatusCallback;
import com.selnotro.atwork.modules.vpn.connect.SangforVpnHelper;
import com.selnotro.atwork.modules.vpn.connect.VpnBaseHelper;
import com.selnotro.atwork.modules.vpn.connect.VpnHelper;
import com.selnotro.atwork.modules.vpn.model.VpnConfigBuilder;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

import de.blinkt.openvpn.core.s;

import java.util.ArrayList;
import java.util.List;

public class VpnManager {

    /**
     * 上一次点击轻应用时间
     */
    private static long lastLaunchTime = -1;

    /**
     * 正在启动轻应用
     */
    public static boolean launching = false;

    /**
     * Host and the integer auth type are copied straight from the settings. Username and password
     * depend on mAuth.mType and may stay null when no credential is found.
     */
    public static VpnConfigBuilder buildConfig(VpnSettings vpnSettings) {

        VpnConfigBuilder vpnConfigBuilder = VpnConfigBuilder.create();
        vpnConfigBuilder.setHost(vpnSettings.mHost).setAuthType(vpnSettings.mAuthType);
        applyCredentials(vpnSettings, vpnConfigBuilder);
        return vpnConfigBuilder;
    }

    private static void applyCredentials(VpnSettings vpnSettings, VpnConfigBuilder vpnConfigBuilder) {
        Context context = AtworkApplication.appContext;
        // The type string is upper-cased before valueOf, so user matches USER. A string that
        // matches no constant makes valueOf throw IllegalArgumentException.
        VpnAuthType authType = VpnAuthType.valueOf(vpnSettings.mAuth.mType.toUpperCase());
        switch (authType) {
            
            case USER:
                // The app login password is preferred. Only when it is empty does the USER case
                // fall back to the credential stored for this VPN id.
                String vpnPassword = AccountManager.getInstance().getLoginPassword(context);
                if (!StringUtils.isEmpty(vpnPassword)) {
                    String vpnUsername = AccountManager.getInstance().getLoginUsername(context);
                    vpnConfigBuilder.setUsername(vpnUsername).setPassword(vpnPassword);
                } else {
                    applyStoredCredentials(context, vpnConfigBuilder, vpnSettings.mId);
                }
                break;
            case GLOBAL:
                // GLOBAL takes the account fields carried in the settings' own mAuth, ignoring the
                // app login and stored credentials.
                vpnConfigBuilder.setUsername(vpnSettings.mAuth.mUsername).setPassword(vpnSettings.mAuth.mPassword);
                break;
            case OTHER:
                applyStoredCredentials(context, vpnConfigBuilder, vpnSettings.mId);
                break;
        }
    }

    /**
     * Credentials are keyed by the current org code and the VPN id. When none is stored, the
     * builder is left untouched.
     */
    private static void applyStoredCredentials(Context context, VpnConfigBuilder vpnConfigBuilder, String vpnId) {
        String domain = OrgManager.getInstance().getCurrentOrgCode(context);
        CredentialStore.VpnCredential vpnCredential = CredentialStore.getInstance().getVpnCredential(context, domain, vpnId);
        if (null != vpnCredential) {
            vpnConfigBuilder.setUsername(vpnCredential.mUsername).setPassword(vpnCredential.mPassword);
        }
    }

    @NonNull
    public static List<VpnSettings> getVpnSettingsList() {
        List<VpnSettings> vpnSettingsList = OrganizationSettingsCache.getInstance().getVpnSettings(AtworkApplication.appContext);

        // 过滤 IPSEC 类型的 VPN
        List<VpnSettings> ipsecVpnList = new ArrayList<>();
        // Matches are collected first and removed after the loop, because removing inside a
        // for-each would throw ConcurrentModificationException. The type comparison ignores case.
        for (VpnSettings settings : vpnSettingsList) {
            if (VpnType.IPSEC.toString().equalsIgnoreCase(settings.mType)) {
                ipsecVpnList.add(settings);
            }
        }
        vpnSettingsList.removeAll(ipsecVpnList);

        return vpnSettingsList;
    }

    /**
     * The id is saved under the current org code and read back by findSettingsById, so it affects
     * only the org that was current when it was saved.
     */
    public static void saveVpnId(String vpnId) {
        Context context = AtworkApplication.appContext;
        String domain = OrgManager.getInstance().getCurrentOrgCode(context);
        CredentialStore.getInstance().saveSelectedVpnId(context, domain, vpnId);
    }

    @Nullable
    public static VpnType getVpnType() {

        VpnSettings vpnSettings = getCurrentSettings();
        // mType is upper-cased before valueOf, so a value that names no VpnType constant throws
        // IllegalArgumentException.
        return null == vpnSettings ? null : VpnType.valueOf(vpnSettings.mType.toUpperCase());
    }

    public static String getVpnId() {

        VpnSettings vpnSettings = getCurrentSettings();
        return null == vpnSettings ? "" : vpnSettings.mId;
    }

    public static String getVpnName() {

        VpnSettings vpnSettings = getCurrentSettings();
        return null == vpnSettings ? "" : vpnSettings.mName;
    }

    @Nullable
    public static List<String> getVpnDomains() {
        VpnSettings vpnSettings = getCurrentSettings();
        return null == vpnSettings ? null : vpnSettings.mDomains;
    }

    public static boolean isAddressInScope(String address) {
        VpnSettings vpnSettings = getCurrentSettings();
        // Requires an exact string match in the scope list. The result is false when there are no
        // current settings or the list is empty.
        return hasScope(vpnSettings) && vpnSettings.mScopeAddresses.contains(address);
    }

    private static boolean hasScope(VpnSettings vpnSettings) {
        return null != vpnSettings && !CollectionUtils.isEmpty(vpnSettings.mScopeAddresses);
    }

    /**
     * Resolution order is the saved id for the current org, then the first entry with mDefault,
     * then the first entry; the result is null only for an empty list. Example: for [A,
     * B(default), C] with saved id c and C's id C, C wins by case-insensitive match; with no saved
     * id, B is chosen.
     */
    @Nullable
    public static VpnSettings getCurrentSettings() {
        List<VpnSettings> vpnSettingsList = getVpnSettingsList();

        Context context = AtworkApplication.appContext;
        String domain = OrgManager.getInstance().getCurrentOrgCode(context);
        VpnSettings vpnSettings = findSettingsById(context, vpnSettingsList, domain);

        if (null == vpnSettings) {
            if (CollectionUtils.isEmpty(vpnSettingsList)) {
                return null;
            }
            for (VpnSettings settings : vpnSettingsList) {
                if (settings.mDefault) {
                    return settings;
                }
            }
            return vpnSettingsList.get(0);
        }

        return vpnSettings;
    }

    @Nullable
    private static VpnSettings findSettingsById(Context context, List<VpnSettings> vpnSettingsList, String domain) {
        // An empty saved id skips the search. A saved id that matches no entry also gives null,
        // which leads to the default fallback.
        String vpnId = CredentialStore.getInstance().getSelectedVpnId(context, domain);
        if (StringUtils.isEmpty(vpnId)) {
            return null;
        }
        for (VpnSettings settings : vpnSettingsList) {
            if (settings.mId.equalsIgnoreCase(vpnId)) {
                return settings;
            }
        }
        return null;
    }

    public static void connectVpn(String targetDomain, CompletionCallback completionCallback) {
        Context context = AtworkApplication.appContext;

        String domain = OrgManager.getInstance().getCurrentOrgCode(context);
        // An empty target, or the current org itself (ignoring case), completes at once without
        // any VPN work.
        if (domain.equalsIgnoreCase(targetDomain) || TextUtils.isEmpty(targetDomain)) {
            completionCallback.onComplete();
            return;
        }

        // The VPN type checked here comes from the current org's settings, not the target's. Any
        // type other than OpenVPN or Sangfor falls through, so the target org's settings are
        // cleared before onComplete.
        if (OrganizationSettingsCache.getInstance().isAutoJoin(domain) || AccountManager.getInstance().isVpnLoggedIn(context)) {
            VpnType vpnType = getVpnType();
            if (VpnType.OPENVPN == vpnType) {
                VpnHelper.checkOpenVpnStatus(targetDomain, completionCallback);
                return;
            }
            if (VpnType.SANGFOR == vpnType) {
                SangforVpnHelper.queryStatusByAccount(targetDomain, completionCallback);
                return;
            }
        }

        OrgSettingsManager.getInstance().clearOrgSettings(context, targetDomain);
        completionCallback.onComplete();

    }

    /**
     * Returns true only when all three conditions hold: the current org auto-joins, the address is
     * in the VPN scope, and isIpInRanges on the VPN domains is false. The scope check runs first,
     * so the domain lookup is skipped when there are no current settings.
     */
    public static boolean shouldUseVpn(String address) {

        if (OrganizationSettingsCache.getInstance().isAutoJoin(OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext))
                && VpnManager.isAddressInScope(address)
                && !NetworkUtils.isIpInRanges(AtworkApplication.appContext, VpnManager.getVpnDomains())) {
            return true;
        }

        return false;
    }

    /**
     * 轻应用 点击
     */
    public static void handleAppClick(Context activity, String address, StatusCallback statusCallback) {
        long currentTime = System.currentTimeMillis();
        // A click proceeds when no launch is in progress or when at least 3000 ms have passed
        // since the last one. Example: with launching true and the last launch at 10000 ms, a
        // click at 11500 ms gives 1500 < 3000 and is dropped with no callback, while a click at
        // 13000 ms proceeds. Because lastLaunchTime starts at -1, the time test also passes at
        // first.
        if (3000 <= currentTime - lastLaunchTime || !launching) {

            if (shouldUseVpn(address)) {
                // Launch state is set only on the VPN path; the no-VPN branch leaves it unchanged.
                lastLaunchTime = currentTime;
                launching = true;

                VpnType vpnType = getVpnType();
                // For a type other than OpenVPN or Sangfor, no helper is called and statusCallback
                // receives nothing.
                if (VpnType.OPENVPN == vpnType) {

                    VpnHelper.checkVpnStatus(activity, statusCallback);
                } else if (VpnType.SANGFOR == vpnType) {

                    LogUtil.e("handleLightAppClick  SANGFOR  --> ");
                    SangforVpnHelper.queryVpnStatus(activity, statusCallback);
                }
            } else {
                // Addresses that do not need the VPN get a false result through the shared helper.
                VpnBaseHelper.notifyVpnCallback(false, statusCallback);
            }
        }
    }

    public static void queryVpnStatus(Context context) {

        VpnType vpnType = getVpnType();
        if (VpnType.OPENVPN == vpnType) {
            VpnHelper.onVpnQueryStatus(context, OpenVpnLogoutCallback.create(context));
        } else if (VpnType.SANGFOR == vpnType) {
            SxfVPNManager.getInstance().onVpnQueryStatus(context, SangforLogoutCallback.create(context));
        }
    }

    public static void clear() {
        VpnType vpnType = getVpnType();
        if (VpnType.OPENVPN == vpnType) {
            // s.b receives a null s.d before logout, and the logged-in flag is cleared only after
            // VpnHelper.logout returns.
            s.b((s.d) null);
            VpnHelper.logout(AtworkApplication.appContext);
            AccountManager.getInstance().setVpnLoggedIn(AtworkApplication.appContext, false);
        } else if (VpnType.SANGFOR == vpnType) {
            SxfVPNManager.getInstance().clear(AtworkApplication.appContext);
        }
    }

}
