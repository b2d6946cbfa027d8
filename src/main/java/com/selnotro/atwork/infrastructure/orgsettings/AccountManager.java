package com.selnotro.atwork.infrastructure.orgsettings;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.SharedPreferencesUtils;

import java.util.UUID;

/**
 * The logged-in account: who it is, its token and password, and the account's own switches. A
 * user is logged in while a token and a user id are stored; clear() logs out but keeps the
 * username typed last, so the login screen can offer it again.
 */
public class AccountManager {

    private static final String SP_LOGIN = "sp_login";

    private static final String SP_DEVICE = "sp_device";

    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String KEY_DOMAIN_ID = "KEY_DOMAIN_ID";
    private static final String KEY_LOGIN_USERNAME = "KEY_LOGIN_USERNAME";
    private static final String KEY_USERNAME = "KEY_USERNAME";
    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_AVATAR = "KEY_AVATAR";
    private static final String KEY_PASSWORD = "KEY_PASSWORD";
    private static final String KEY_LOGIN_TOKEN = "KEY_LOGIN_TOKEN";
    private static final String KEY_VPN_ENABLED = "KEY_VPN_ENABLED";
    private static final String KEY_VPN_LOGGED_IN = "KEY_VPN_LOGGED_IN";
    private static final String KEY_WECHAT_SYNC = "KEY_WECHAT_SYNC_";
    private static final String KEY_CONTACT_SYNCED = "KEY_CONTACT_SYNCED_";
    private static final String KEY_DISCUSSION_SYNCED = "KEY_DISCUSSION_SYNCED_";
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

    private static final AccountManager sInstance = new AccountManager();

    /**
     * Set when the gesture lock has just been opened or set up, so the next home-button trigger
     * does not lock at once.
     */
    public boolean mIsInitOpenCodeLock = false;

    /**
     * Wall-clock ms of the last gesture lock; -1 when none is pending.
     */
    public long mLastCodeLockTime = -1L;

    public static AccountManager getInstance() {
        return sInstance;
    }

    // ---- identity ----

    /**
     * A null loginUsername keeps the one stored at login (the name as typed).
     */
    public void saveLoginUser(Context context, String userId, String domainId, String loginUsername, String username, String name, String avatar) {
        SharedPreferencesUtils.putString(context, SP_LOGIN, KEY_USER_ID, userId);
        SharedPreferencesUtils.putString(context, SP_LOGIN, KEY_DOMAIN_ID, domainId);
        if (null != loginUsername) {
            SharedPreferencesUtils.putString(context, SP_LOGIN, KEY_LOGIN_USERNAME, loginUsername);
        }
        SharedPreferencesUtils.putString(context, SP_LOGIN, KEY_USERNAME, username);
        SharedPreferencesUtils.putString(context, SP_LOGIN, KEY_NAME, name);
        SharedPreferencesUtils.putString(context, SP_LOGIN, KEY_AVATAR, avatar);
    }

    public LoginUser getLoginUser(Context context) {
        LoginUser loginUser = new LoginUser();
        loginUser.mUserId = getLoginUserId(context);
        loginUser.mDomainId = getLoginUserDomainId(context);
        loginUser.mUsername = SharedPreferencesUtils.getString(context, SP_LOGIN, KEY_USERNAME, "");
        loginUser.mName = getLoginUserName(context);
        loginUser.mAvatar = getLoginUserAvatar(context);
        return loginUser;
    }

    public String getLoginUserId(Context context) {
        return SharedPreferencesUtils.getString(context, SP_LOGIN, KEY_USER_ID, "");
    }

    public String getLoginUserDomainId(Context context) {
        return SharedPreferencesUtils.getString(context, SP_LOGIN, KEY_DOMAIN_ID, "");
    }

    /**
     * The id of the login user's employee in the current org; empty when there is none. The first
     * lookup asks the server (the login's agreement check, off the main thread) and stores the
     * employee; later ones read it from the store.
     */
    public String getEmployeeId(Context context) {
        Employee employee = EmployeeManager.getInstance().getEmployee(context, getLoginUserId(context), OrgManager.getInstance().getCurrentOrgCode(context));
        return null == employee ? "" : employee.id;
    }

    /**
     * The name the user logs in with, as typed (lower case).
     */
    public String getLoginUsername(Context context) {
        return SharedPreferencesUtils.getString(context, SP_LOGIN, KEY_LOGIN_USERNAME, "");
    }

    /**
     * The name shown for the user; the server username when no name is set.
     */
    public String getLoginUserName(Context context) {
        String name = SharedPreferencesUtils.getString(context, SP_LOGIN, KEY_NAME, "");
        return TextUtils.isEmpty(name) ? SharedPreferencesUtils.getString(context, SP_LOGIN, KEY_USERNAME, "") : name;
    }

    public String getLoginUserAvatar(Context context) {
        return SharedPreferencesUtils.getString(context, SP_LOGIN, KEY_AVATAR, "");
    }

    // ---- token and password ----

    public void saveLoginToken(Context context, LoginToken loginToken) {
        SharedPreferencesUtils.putString(context, SP_LOGIN, KEY_LOGIN_TOKEN, JsonUtil.toJson(loginToken));
    }

    /**
     * An empty token when none is stored.
     */
    public LoginToken getLoginToken(Context context) {
        String json = SharedPreferencesUtils.getString(context, SP_LOGIN, KEY_LOGIN_TOKEN, "");
        LoginToken token = TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, LoginToken.class);
        return null == token ? new LoginToken() : token;
    }

    public String getAccessToken(Context context) {
        String accessToken = getLoginToken(context).accessToken;
        return null == accessToken ? "" : accessToken;
    }

    public void savePassword(Context context, String password) {
        SharedPreferencesUtils.putString(context, SP_LOGIN, KEY_PASSWORD, password);
    }

    public String getLoginPassword(Context context) {
        return SharedPreferencesUtils.getString(context, SP_LOGIN, KEY_PASSWORD, "");
    }

    public boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getAccessToken(context)) && !TextUtils.isEmpty(getLoginUserId(context));
    }

    /**
     * Logs out: token, password and user are removed, the typed username stays.
     */
    public void clear(Context context) {
        String loginUsername = getLoginUsername(context);
        SharedPreferencesUtils.clearSharedPreferences(context, SP_LOGIN);
        SharedPreferencesUtils.putString(context, SP_LOGIN, KEY_LOGIN_USERNAME, loginUsername);
        mIsInitOpenCodeLock = false;
        mLastCodeLockTime = -1L;
    }

    /**
     * An account logged in before encryption modes were stored keeps the base mode (0).
     */
    public boolean useBaseEncryptMode(Context context) {
        return isLogin(context);
    }

    /**
     * Only a logged-in account gets notifications.
     */
    public boolean shouldNotify(Context context) {
        return isLogin(context);
    }

    /**
     * One id per installation, made on first use; logging out keeps it.
     */
    public String getDeviceId(Context context) {
        String deviceId = SharedPreferencesUtils.getString(context, SP_DEVICE, KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtils.putString(context, SP_DEVICE, KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    // ---- the user's directories ----

    public String getUserDir(Context context) {
        return FilePaths.getInstance().getUserDir(getLoginUserId(context));
    }

    /**
     * Where files the user downloads are saved.
     */
    public String getDownloadPath(Context context) {
        return FilePaths.getInstance().getUserFilePath(getLoginUserId(context));
    }

    // ---- VPN ----

    public void setVpnEnabled(Context context, boolean enabled) {
        SharedPreferencesUtils.putBoolean(context, SP_LOGIN, KEY_VPN_ENABLED, enabled);
    }

    public boolean isVpnEnabled(Context context) {
        return SharedPreferencesUtils.getBoolean(context, SP_LOGIN, KEY_VPN_ENABLED, false);
    }

    public void setVpnLoggedIn(Context context, boolean loggedIn) {
        SharedPreferencesUtils.putBoolean(context, SP_LOGIN, KEY_VPN_LOGGED_IN, loggedIn);
    }

    public boolean isVpnLoggedIn(Context context) {
        return SharedPreferencesUtils.getBoolean(context, SP_LOGIN, KEY_VPN_LOGGED_IN, false);
    }

    // ---- per chat and sync state ----

    /**
     * Whether messages of this chat (user or discussion id) are synced to WeChat.
     */
    public void setWeChatSync(Context context, String chatId, boolean sync) {
        SharedPreferencesUtils.putBoolean(context, SP_LOGIN, KEY_WECHAT_SYNC + getLoginUserId(context) + "_" + chatId, sync);
    }

    public boolean isWeChatSync(Context context, String chatId) {
        return SharedPreferencesUtils.getBoolean(context, SP_LOGIN, KEY_WECHAT_SYNC + getLoginUserId(context) + "_" + chatId, false);
    }

    public void setContactSynced(Context context, boolean synced) {
        SharedPreferencesUtils.putBoolean(context, SP_LOGIN, KEY_CONTACT_SYNCED + getLoginUserId(context), synced);
    }

    public void setDiscussionSynced(Context context, boolean synced) {
        SharedPreferencesUtils.putBoolean(context, SP_LOGIN, KEY_DISCUSSION_SYNCED + getLoginUserId(context), synced);
    }

    /**
     * Which first syncs of this user are done.
     */
    public SettingsResult getSettingsResult(Context context) {
        SettingsResult result = new SettingsResult();
        result.discussionResult = SharedPreferencesUtils.getBoolean(context, SP_LOGIN, KEY_DISCUSSION_SYNCED + getLoginUserId(context), false);
        result.starContactResult = SharedPreferencesUtils.getBoolean(context, SP_LOGIN, KEY_CONTACT_SYNCED + getLoginUserId(context), false);
        return result;
    }
}
