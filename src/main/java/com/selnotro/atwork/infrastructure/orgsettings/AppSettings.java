/*
 * Static accessors that keep app-wide flags and values in one shared-preferences file named by
 * PREFS_NAME. Each getter and setter pair reads or writes a single fixed key, and each getter
 * falls back to a fixed default when the key is absent. Some setters also change in-memory state
 * held elsewhere: the common home-button setter updates BaseApplication.sIsInForeground, and the
 * gesture setter updates AccountManager's code-lock fields. initHomeButtonStatus sets the domain
 * flag and, when OrgManager forces gesture lock, the gesture flag. Login usernames are kept as a
 * single comma-terminated string, and email-auth error times are keyed per account and domain.
 */
package com.selnotro.atwork.infrastructure.orgsettings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.SharedPreferencesUtils;

public class AppSettings {

    /**
     * The file name carries AppConfig.SP_SUFFIX, so builds with different suffixes read and write
     * separate preference files.
     */
    public static final String PREFS_NAME = "sp_common" + AppConfig.SP_SUFFIX;

    /**
     * 初始化设置界面的home键状态
     */
    public static void initHomeButtonStatus(Context context) {
        // The domain flag is set to true unconditionally; the gesture flag is set only when
        // gesture lock is forced.
        setDomainSettingHomeButtonStatus(context, true);

        //若要求使用手势密码，初始化该状态
        if (OrgManager.getInstance().isForceGestureLock(context)) {
            // Going through the setter rather than writing the key directly means a false-to-true
            // change here also runs the code-lock bookkeeping.
            setGestureHomeButtonStatus(context, true);
        }
    }

    /**
     * 设置Home键状态: 普通情况下的home开关状态
     */
    public static void setCommonHomeButtonStatus(Context context,  boolean status) {
        // The in-memory foreground flag is updated along with the stored value, so code reading
        // sIsInForeground sees the change without reading preferences.
        BaseApplication.sIsInForeground = status;

        SharedPreferencesUtils.putBoolean(context, PREFS_NAME, "KEY_HOME_BTN_STATUS_FOR_COMMON", status);
    }

    /**
     * 返回用户对于home键的设置状态, 默认为false
     */
    public static boolean isCommonHomeButtonStatus(Context context) {
        return SharedPreferencesUtils.getBoolean(context, PREFS_NAME, "KEY_HOME_BTN_STATUS_FOR_COMMON", false);
    }

    /**
     * 设置Home键状态: 域管理触发的home开关状态
     */
    public static void setDomainSettingHomeButtonStatus(Context context, boolean status) {

        SharedPreferencesUtils.putBoolean(context, PREFS_NAME, "KEY_HOME_BTN_STATUS_FOR_DOMAIN_SETTING", status);
    }

    /**
     * 返回Home键状态: 域管理触发的home开关状态, 默认为false
     */
    public static boolean isDomainSettingHomeButtonStatus(Context context) {
        return SharedPreferencesUtils.getBoolean(context, PREFS_NAME, "KEY_HOME_BTN_STATUS_FOR_DOMAIN_SETTING", false);
    }

    /**
     * 设置Home键状态: 触发了code lock的home开关状态
     */
    public static void setGestureHomeButtonStatus(Context context,  boolean status) {

        // The old value must be read before the write below, or the false-to-true check would
        // always compare the new value with itself.
        boolean isOldGestureHomeStatus = isGestureHomeButtonStatus(context);

        SharedPreferencesUtils.putBoolean(context, PREFS_NAME, "KEY_HOME_BTN_STATUS_FOR_GESTURE", status);

        //状态由false变为true时, 说明code lock刚被触发
        if (!isOldGestureHomeStatus && status) {

            // On a false-to-true change, if mIsInitOpenCodeLock is set, the flag is cleared
            // instead of stamping the time; any later such change records mLastCodeLockTime. An
            // unchanged value, or a change from true to false, touches neither field.
            if (!AccountManager.getInstance().mIsInitOpenCodeLock) {
                AccountManager.getInstance().mLastCodeLockTime = System.currentTimeMillis();

            } else {
                AccountManager.getInstance().mIsInitOpenCodeLock = false;
            }
        }
    }

    /**
     * 返回Home键状态: 触发了code lock的home开关状态, 默认为false
     */
    public static boolean isGestureHomeButtonStatus(Context context) {
        return SharedPreferencesUtils.getBoolean(context, PREFS_NAME, "KEY_HOME_BTN_STATUS_FOR_GESTURE", false);
    }

    /**
     * 返回app是否处于强制升级状态, 默认为false
     */
    public static boolean isAppForceUpdateState(Context context) {
        return SharedPreferencesUtils.getBoolean(context, PREFS_NAME, "app_force_update_state", false);
    }

    /**
     * app当前更新状态
     *
     * @param status 当前是否处于强制升级状态
     */
    public static void setAppForceUpdateState(Context context, boolean status) {

        SharedPreferencesUtils.putBoolean(context, PREFS_NAME, "app_force_update_state", status);
    }

    /**
     * 设置最近提示过的版本
     */
    public static void setLatestAlertAppVersion(Context context, int version) {
        SharedPreferencesUtils.putInt(context, PREFS_NAME, "key_latest_alert_app_version", version);
    }

    /**
     * 判断该版本是否比最近提示过的版本新
     */
    public static boolean isLatestAlertAppVersionNewer(Context context, int latestVersion) {
        // The default of -1 makes any version of 0 or more count as newer when nothing has been
        // stored yet. With a stored 5, passing 6 gives true and passing 5 gives false.
        return latestVersion > SharedPreferencesUtils.getInt(context, PREFS_NAME, "key_latest_alert_app_version", -1);
    }
    /**
     * 设置最新版本
     */
    public static void setLatestAppVersion(Context context, int version) {
        SharedPreferencesUtils.putInt(context, PREFS_NAME, "LatestAppVersion", version);
    }

    /**
     * 判断服务器中软件版本号是否大于当前版本号
     */
    public static boolean isLatestAppVersionNewer(Context context, int currentVersionCode) {
        // With no stored value, the default is the current code itself, so the comparison is
        // current > current and gives false; this also holds after clearLatestAppVersion.
        int latestVersion = SharedPreferencesUtils.getInt(context, PREFS_NAME, "LatestAppVersion", currentVersionCode);

        return (latestVersion > currentVersionCode) ? true : false;
    }

    /**
     * 清空服务器软件版本号
     */
    public static void clearLatestAppVersion(Context context) {
        SharedPreferencesUtils.removeSharedPreference(context, PREFS_NAME, "LatestAppVersion");
    }

    public static void setLatestAppVersionName(Context context, String versionName) {
        SharedPreferencesUtils.putString(context, PREFS_NAME, "LatestAppVersionName", versionName);
    }

    public static String getLatestAppVersionName(Context context, String defaultVersionName) {
        return SharedPreferencesUtils.getString(context, PREFS_NAME, "LatestAppVersionName", defaultVersionName);
    }

    /**
     * 记录vpn提示是否显示
     */
    public static void setVpnPermissionShown(Context context, boolean isShown) {

        SharedPreferencesUtils.putBoolean(context, PREFS_NAME, "vpn_permission_has_shown", isShown);
    }

    /**
     * 返回vpn提示是否显示
     */
    public static boolean isVpnPermissionShown(Context context) {
        return SharedPreferencesUtils.getBoolean(context, PREFS_NAME, "vpn_permission_has_shown", false);
    }

    /**
     * 设置键盘高度
     */
    public static void setKeyboardInputHeight(Context context, int height) {
        SharedPreferencesUtils.putInt(context, PREFS_NAME, "key_board_input_height", height);
    }

    /**
     * 返回键盘高度
     */
    public static int getKeyboardInputHeight(Context context) {
        // -1 means no keyboard height has been recorded yet.
        return SharedPreferencesUtils.getInt(context, PREFS_NAME, "key_board_input_height", -1);
    }

    /**
     * 设置播放界面是否显示过用户引导图片
     */
    public static void setQsyVideoGuideShowed(Context context, boolean isShow) {
        SharedPreferencesUtils.putBoolean(context, PREFS_NAME, "key_qsy_video_is_guide_showed", isShow);
    }

    /**
     * 返回播放界面是否显示过用户引导图片
     */
    public static boolean isQsyVideoGuideShowed(Context context) {
        return SharedPreferencesUtils.getBoolean(context, PREFS_NAME, "key_qsy_video_is_guide_showed", false);
    }

    /**
     * 初始化加密方式
     */
    public static void initEncryptMode(Context context) {
        int encryMode = AppConfig.getDefaultEncryptMode();

        AppSettings.setEncryptMode(context, encryMode);
    }
    public static void setEncryptMode(Context context,int encryptMode) {
        SharedPreferencesUtils.putInt(context, PREFS_NAME, "KEY_ENCRYPT_MODE", encryptMode);
    }
    public static int getEncryptMode(Context context) {
        int encryMode;
        // The chosen mode is only the fallback: once initEncryptMode or setEncryptMode has written
        // the key, the stored value is returned whatever useBaseEncryptMode says.
        if(AccountManager.getInstance().useBaseEncryptMode(context)){
            encryMode = 0;
        } else {
            encryMode = AppConfig.getDefaultEncryptMode();
        }
        return SharedPreferencesUtils.getInt(context, PREFS_NAME, "KEY_ENCRYPT_MODE",encryMode);
    }

    /**
     * 添加用户成功登录的username到以逗号分隔的list string
     */
    public static void addLoginUsername(Context context, String username) {

        String usernames = getLoginUsernameList(context);

        // Names are stored as "ann,bob," with a trailing comma. A leading comma is added before
        // searching so each name matches only whole. For example, with "ann,bob,", adding "bob"
        // finds ",bob," and writes nothing, while adding "bo" finds no match and stores
        // "ann,bob,bo,".
        if (!("," + usernames).contains("," + username + ",")) {
            SharedPreferencesUtils.putString(context, PREFS_NAME, "KEY_LOGIN_USERNAME_SP_LIST", usernames + username + ",");
        }
    }

    @NonNull
    public static String getLoginUsernameList(Context context) {
        // The empty-string default keeps the return non-null and lets addLoginUsername append to
        // it directly.
        return SharedPreferencesUtils.getString(context, PREFS_NAME, "KEY_LOGIN_USERNAME_SP_LIST", "");
    }

    public static boolean containsLoginUsername(Context context,String username) {

        String usernames = getLoginUsernameList(context);
        return ("," + usernames).contains("," + username + ",");
    }

    /**
     * 设置语言
     */
    public static void setLanguage(Context context, int language) {
        SharedPreferencesUtils.putInt(context, PREFS_NAME, "SETTING_LANGUAGE", language);
    }
    public static int getLanguage(Context context) {
        // -1 means no language has been chosen.
        return SharedPreferencesUtils.getInt(context, PREFS_NAME, "SETTING_LANGUAGE", -1);
    }

    /**
     * 记录邮箱认证错误的时间
     */
    public static void setEmailAuthErrorTime(Context context, String account, String domain) {
        // The key joins the fixed prefix, the account, "_" and the domain, so each account and
        // domain pair keeps its own timestamp; the getter returns -1 when none has been recorded.
        SharedPreferencesUtils.putLong(context, PREFS_NAME, "KEY_EMAIL_AUTH_ERROR_TIME" + account + "_" + domain, System.currentTimeMillis());
    }
    public static long getEmailAuthErrorTime(Context context, String account, String domain) {
        return SharedPreferencesUtils.getLong(context, PREFS_NAME, "KEY_EMAIL_AUTH_ERROR_TIME" + account + "_" + domain, -1L);
    }
}
