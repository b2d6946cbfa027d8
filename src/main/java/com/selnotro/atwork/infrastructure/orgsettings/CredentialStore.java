/*
 * Saves VPN credentials and the chosen VPN id in a separate preference file for each logged-in
 * user. fileName appends the login user id, so each user's entries stay apart. Within that file,
 * keys join a prefix with the org code and, for credentials, the VPN id. Credentials are stored as
 * JSON through JsonUtil, while the selected id is a plain string.
 */
package com.selnotro.atwork.infrastructure.orgsettings;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.SharedPreferencesUtils;

/**
 * VPN accounts the user entered, per org and VPN setting, and the VPN chosen in each org.
 */
public class CredentialStore {

    private static final String SP_FILE = "sp_vpn_credential";

    private static final String KEY_CREDENTIAL = "KEY_CREDENTIAL_";

    private static final String KEY_SELECTED_VPN = "KEY_SELECTED_VPN_";

    private static final CredentialStore sInstance = new CredentialStore();

    public static CredentialStore getInstance() {
        return sInstance;
    }

    /**
     * A plain holder whose setters return the same object, so a credential can be built as
     * newInstance().setUsername(u).setPassword(p).
     */
    public static class VpnCredential {
        public String mUsername;

        public String mPassword;

        public static VpnCredential newInstance() {
            return new VpnCredential();
        }

        public VpnCredential setUsername(String username) {
            this.mUsername = username;
            return this;
        }

        public VpnCredential setPassword(String password) {
            this.mPassword = password;
            return this;
        }
    }

    /**
     * For example, user id u1 gives the file sp_vpn_credential_u1. Logging in as another user
     * therefore reads a different file.
     */
    private String fileName(Context context) {
        return SP_FILE + "_" + AccountManager.getInstance().getLoginUserId(context);
    }

    public void saveVpnCredential(Context context, String orgCode, String vpnId, VpnCredential credential) {
        // For example, org O1 and VPN v2 give the key KEY_CREDENTIAL_O1_v2. Saving again for the
        // same pair overwrites the earlier credential.
        SharedPreferencesUtils.putString(context, fileName(context), KEY_CREDENTIAL + orgCode + "_" + vpnId, JsonUtil.toJson(credential));
    }

    /**
     * Null when none was saved for this org and VPN.
     */
    @Nullable
    public VpnCredential getVpnCredential(Context context, String orgCode, String vpnId) {
        String json = SharedPreferencesUtils.getString(context, fileName(context), KEY_CREDENTIAL + orgCode + "_" + vpnId, "");
        // Parsing runs only when text is stored, and whatever JsonUtil returns is passed on as is.
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, VpnCredential.class);
    }

    public void saveSelectedVpnId(Context context, String orgCode, String vpnId) {
        // Each org holds one id, so saving replaces the previous choice for that org.
        SharedPreferencesUtils.putString(context, fileName(context), KEY_SELECTED_VPN + orgCode, vpnId);
    }

    /**
     * "" when no VPN was chosen in this org.
     */
    public String getSelectedVpnId(Context context, String orgCode) {
        return SharedPreferencesUtils.getString(context, fileName(context), KEY_SELECTED_VPN + orgCode, "");
    }
}
