/*
 * Holds the app's configuration as static fields plus one instance of feature switches. init first
 * loads the settings JSON through AppHolder, copies the "server" block into the address fields,
 * takes share, meeting, statistics and encryption values from the BeeWorks config, picks a
 * translation provider, and finally builds a new switch instance from "features" with Gson. Keys
 * the file omits leave the current value in place, so code must read these values only after init;
 * the final sizes and limits never change. Many instance getters skip the file and ask
 * DomainSettingsManager on each call.
 */
package com.selnotro.atwork.infrastructure.support;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorks;
import com.selnotro.atwork.infrastructure.model.domain.SwitchMode;
import com.selnotro.atwork.infrastructure.model.translate.TranslateSdk;
import com.selnotro.atwork.infrastructure.model.translate.TranslateSdkKey;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.db.AtworkDatabaseHelper;

import org.json.JSONObject;

/**
 * The app's settings. The static values are fixed for the build or read from the settings file
 * (assets/beeworks.json) by {@link #init(Context)} at start; addresses (API_URL, IM_HOST/IM_PORT,
 * the web pages, the licence server) come only from there. Being plain static fields, a test may
 * point them elsewhere after start. The switches of {@link #getInstance()} come from the file's
 * "features" block, or from the domain settings where the server decides.
 */
public class AppConfig {

    // ---- addresses (settings file, block "server") ----

    /**
     * Base of every REST call; ends with '/'.
     */
    public static String API_URL = "http://127.0.0.1:8080/";

    /**
     * imHost and imPort are read from the server block separately; a missing key keeps this value.
     */
    public static String IM_HOST = "127.0.0.1";

    public static int IM_PORT = 8081;

    /**
     * licenceHost and licencePort follow the same rule: a missing key keeps this default.
     */
    public static String LICENCE_HOST = "127.0.0.1";

    public static int LICENCE_PORT = 8082;

    /**
     * Filled from the server key webUrl; the URL fields below stay "" when the file has no such
     * key, and useWebChangePassword and isForgetPasswordEnabled treat "" as switched off.
     */
    public static String workplusWebUrl = "";

    public static String articleUrlPrefix = "";

    public static String changePasswordUrl = "";

    public static String SCHEDULE_URL = "";

    public static String FORGET_PWD_URL = "";

    public static String TENANT_ID = "";

    public static String DOMAIN_ID = "";

    public static String CLIENT_ID = "";

    public static String AGREEMENT_URL_ARG = "";

    // ---- third parties (BeeWorks config) ----

    public static String WX_APP_ID = "";

    /**
     * Set only when the config has qqShare.androidShare; a null appId becomes "" through orEmpty.
     */
    public static String QQ_APP_ID = "";

    public static String agoraAppId = "";

    /**
     * Key of the statistics service; enableStatistics is its "enabled" switch.
     */
    public static String appKey = "";

    /**
     * Computed in init: true only when the statistics block's enalbed flag is set and appKey is
     * non-empty.
     */
    public static boolean enableStatistics = false;

    /**
     * Starts with a null provider, so translation stays off until the file's translate block names
     * a known one.
     */
    public static TranslateSdkKey translateConfig = new TranslateSdkKey(null, "");

    // ---- encryption (BeeWorks config, block "encryption") ----

    public static boolean FILE_ENCRYPT_ENABLED = false;

    /**
     * The three encryption flags are overwritten by init from the encryption block on every run,
     * whereas server values are kept when their key is missing.
     */
    public static boolean voipEncryptionEnabled = false;

    public static boolean encryptImSocket = false;

    public static final String ENCRYPT_KEY_SEED = "atwork_file_key";

    // ---- calls ----

    public static boolean voipEnabled = true;

    /**
     * The call SDK, from the meeting block's "sdk" (Agora or Qsy).
     */
    public static ProductType voipSdkType = ProductType.AGORA;

    /**
     * Members one call or meeting may hold, the caller included.
     */
    public static int VOIP_MEMBER_COUNT_MAX = 9;

    // ---- behaviour of this build ----

    public static boolean DROPBOX_ENABLED = true;

    public static boolean themeEnabled = true;

    public static boolean showPositions = true;

    public static boolean dismissOnOutsideClick = true;

    public static boolean useInternalStorage = false;

    public static boolean fileProviderEnabled = true;

    public static boolean canModifyAvatar = true;

    public static boolean rememberPassword = true;

    public static boolean forceRelogin = false;

    public static boolean useLoginActivity = false;

    public static boolean isIesEnabled = false;

    public static boolean BING_NOTICE_ENABLED = true;

    public static boolean BING_FLOAT_POP_AUTO_HIDE = true;

    public static boolean HIDE_OPEN_WITH_OTHERS = false;

    public static boolean SHOW_FORWARD_ENTRY = true;

    public static boolean FORCE_LANDSCAPE = false;

    public static boolean ENABLE_SCREEN_ROTATION = false;

    public static boolean VIDEO_USE_COMMON_DIR = false;

    public static boolean PERSIST_MESSAGE = true;

    /**
     * Passed as the retry flag of FileTransferClient downloads.
     */
    public static boolean DOWNLOAD_OPTION = true;

    public static final String SP_SUFFIX = "_atwork";

    public static final int MESSAGE_PAGE_SIZE = 20;

    public static final int HEART_BEAT_INTERVAL = 60 * 1000;

    public static final int threadPoolSize = 4;

    /**
     * Byte limits for JPEG compression (BitmapUtils.bitmapToJpegBytes).
     */
    public static final int WX_THUMB_SIZE = 32 * 1024;

    /**
     * 200 * 1024 = 204800 bytes.
     */
    public static final int IMAGE_COMPRESS_SIZE = 200 * 1024;

    /**
     * 10L * 1024 * 1024 = 10485760 bytes; the L makes the product a long.
     */
    public static final long MAX_IMAGE_FILE_SIZE = 10L * 1024 * 1024;

    /**
     * Larger originals are not sent as "full image".
     */
    public static final long fullImageSizeLimit = 10L * 1024 * 1024;

    /**
     * Chat images above this size are not downloaded on their own.
     */
    public static final long autoDownloadMaxSize = 2L * 1024 * 1024;

    /**
     * 640 by 480, a 4:3 frame.
     */
    public static final int VIDEO_WIDTH = 640;

    public static final int VIDEO_HEIGHT = 480;

    /**
     * Longest micro video, in ms.
     */
    public static final int VIDEO_RECORD_MAX_DURATION = 10 * 1000;

    /**
     * Fixed here; getDefaultEncryptMode only returns it and no key of the settings file changes
     * it.
     */
    private static final int DEFAULT_ENCRYPT_MODE = 1;

    /**
     * Replaced in init only when features has an "account" object; otherwise both fields stay
     * true.
     */
    public static AccountSettings accountSettings = new AccountSettings();

    /**
     * Which fields the account screen shows.
     */
    public static class AccountSettings {
        /**
         * A key missing from the account object keeps the initializer's true, since Gson builds
         * AccountSettings through its no-argument constructor.
         */
        @SerializedName("showBirthday")
        public boolean showBirthday = true;

        @SerializedName("showSex")
        public boolean showSex = true;
    }

    /**
     * Not final because init swaps in an instance built from features; a reference taken from
     * getInstance before init keeps the defaults.
     */
    private static AppConfig sInstance = new AppConfig();

    public static AppConfig getInstance() {
        return sInstance;
    }

    /**
     * Reads the settings file and sets every value above from it. Values the file leaves out keep
     * their defaults.
     */
    public static void init(Context context) {
        // load returns the raw settings JSON; the BeeWorks config is taken from AppHolder only
        // after load has run.
        JSONObject settings = AppHolder.getInstance().load(context);
        BeeWorks beeWorks = AppHolder.getInstance().config;

        // Without a server block every address keeps its compiled default.
        JSONObject server = settings.optJSONObject("server");
        if (server != null) {
            API_URL = server.optString("apiUrl", API_URL);
            // Guarantees the trailing '/': an apiUrl of h:8080/api becomes h:8080/api/, so request
            // paths can be appended directly.
            if (!API_URL.endsWith("/")) {
                API_URL = API_URL + "/";
            }
            IM_HOST = server.optString("imHost", IM_HOST);
            IM_PORT = server.optInt("imPort", IM_PORT);
            LICENCE_HOST = server.optString("licenceHost", LICENCE_HOST);
            LICENCE_PORT = server.optInt("licencePort", LICENCE_PORT);
            workplusWebUrl = server.optString("webUrl", workplusWebUrl);
            articleUrlPrefix = server.optString("articleUrlPrefix", articleUrlPrefix);
            changePasswordUrl = server.optString("changePasswordUrl", changePasswordUrl);
            SCHEDULE_URL = server.optString("scheduleUrl", SCHEDULE_URL);
            FORGET_PWD_URL = server.optString("forgetPasswordUrl", FORGET_PWD_URL);
            TENANT_ID = server.optString("tenantId", TENANT_ID);
            DOMAIN_ID = server.optString("domainId", DOMAIN_ID);
            CLIENT_ID = server.optString("clientId", CLIENT_ID);
            AGREEMENT_URL_ARG = server.optString("agreementUrlArg", AGREEMENT_URL_ARG);
            // The meeting URL goes into MeetingConfig rather than into a field of this class.
            MeetingConfig.meetingInfo.mUrl = server.optString("meetingUrl", MeetingConfig.meetingInfo.mUrl);
        }

        // share, meeting, statistics and encryption are dereferenced without null checks, so init
        // needs the BeeWorks config to have all four.
        if (beeWorks.share.weixinShare != null) {
            WX_APP_ID = orEmpty(beeWorks.share.weixinShare.appId);
        }
        if (beeWorks.share.qqShare != null && beeWorks.share.qqShare.androidShare != null) {
            QQ_APP_ID = orEmpty(beeWorks.share.qqShare.androidShare.appId);
        }
        if (beeWorks.meeting.agora != null) {
            agoraAppId = orEmpty(beeWorks.meeting.agora.appId);
        }
        // Only "qsy" in any letter case selects QSY; any other value, or none, gives AGORA.
        voipSdkType = "qsy".equalsIgnoreCase(beeWorks.meeting.sdk) ? ProductType.QSY : ProductType.AGORA;
        appKey = orEmpty(beeWorks.statistics.appKey);
        enableStatistics = beeWorks.statistics.enalbed && !TextUtils.isEmpty(appKey);

        FILE_ENCRYPT_ENABLED = beeWorks.encryption.fileEncryption;
        voipEncryptionEnabled = beeWorks.encryption.voipEncryption;
        encryptImSocket = beeWorks.encryption.imEncryption;

        JSONObject translate = settings.optJSONObject("translate");
        if (translate != null) {
            TranslateSdk sdk = null;
            // optString gives "" for a missing sdk key, which matches no enum name.
            String sdkName = translate.optString("sdk");
            for (TranslateSdk value : TranslateSdk.values()) {
                // Case-insensitive match on the enum constant's name; if none matches, sdk stays
                // null and both translate checks below return false.
                if (value.name().equalsIgnoreCase(sdkName)) {
                    sdk = value;
                }
            }
            // A translate block replaces translateConfig even when its sdk is unknown, which turns
            // translation off.
            translateConfig = new TranslateSdkKey(sdk, translate.optString("key"));
        }

        JSONObject features = settings.optJSONObject("features");
        if (features != null) {
            Gson gson = new Gson();
            // Gson fills only the instance switches, matched by their @SerializedName keys, and
            // skips static fields; keys such as voip or dropbox in the same block have no instance
            // field and are read by the optBoolean calls below instead.
            sInstance = gson.fromJson(features.toString(), AppConfig.class);
            JSONObject account = features.optJSONObject("account");
            if (account != null) {
                accountSettings = gson.fromJson(account.toString(), AccountSettings.class);
            }
            // Static switches are copied one by one, each keeping its current value when its key
            // is missing; a block without voipMemberCountMax leaves the limit at 9.
            voipEnabled = features.optBoolean("voip", voipEnabled);
            DROPBOX_ENABLED = features.optBoolean("dropbox", DROPBOX_ENABLED);
            themeEnabled = features.optBoolean("theme", themeEnabled);
            isIesEnabled = features.optBoolean("ies", isIesEnabled);
            useLoginActivity = features.optBoolean("loginActivity", useLoginActivity);
            VOIP_MEMBER_COUNT_MAX = features.optInt("voipMemberCountMax", VOIP_MEMBER_COUNT_MAX);
        }
    }

    private static String orEmpty(String value) {
        return null == value ? "" : value;
    }

    public static int getDefaultEncryptMode() {
        return DEFAULT_ENCRYPT_MODE;
    }

    public static boolean useWebChangePassword() {
        return !TextUtils.isEmpty(changePasswordUrl);
    }

    public static boolean isForgetPasswordEnabled() {
        return !TextUtils.isEmpty(FORGET_PWD_URL);
    }

    /**
     * Translation needs a provider; voice is translated through its recognised text.
     */
    public static boolean isTextTranslateEnabled() {
        // Needs both a provider from the translate block and the textTranslate switch of the
        // current sInstance, so it reflects the settings file only after init has run.
        return null != translateConfig.getTranslateSdk() && sInstance.textTranslate;
    }

    public static boolean isVoiceTranslateEnabled() {
        return null != translateConfig.getTranslateSdk() && sInstance.voiceTranslate;
    }

    // ---- switches of the "features" block ----

    @SerializedName("friend")
    private boolean friendEnabled = true;

    @SerializedName("invite")
    private boolean inviteEnabled = true;

    @SerializedName("mail")
    private boolean mailEnabled = true;

    @SerializedName("createOrg")
    private boolean createOrgEnabled = true;

    @SerializedName("exitOrg")
    private boolean exitOrgAllowed = true;

    @SerializedName("loginSwitch")
    private boolean loginSwitchEnabled = false;

    @SerializedName("imageMenuDisabled")
    private boolean imageMenuDisabled = false;

    @SerializedName("memberStatus")
    private boolean memberStatusEnabled = true;

    @SerializedName("groupFile")
    private boolean groupFileEnabled = true;

    @SerializedName("fetchMemberInfo")
    private boolean fetchMemberInfoEnabled = true;

    @SerializedName("notification")
    private boolean notificationEnabled = true;

    @SerializedName("userSearch")
    private boolean userSearchEnabled = true;

    @SerializedName("sessionStore")
    private boolean sessionStoreEnabled = true;

    @SerializedName("contactVisibility")
    private boolean contactVisibilityEnabled = false;

    @SerializedName("darkMode")
    private boolean darkMode = false;

    @SerializedName("clientType")
    private String clientType = "";

    @SerializedName("textTranslate")
    private boolean textTranslate = true;

    /**
     * Off by default, so voice translation also needs features to set voiceTranslate to true.
     */
    @SerializedName("voiceTranslate")
    private boolean voiceTranslate = false;

    public boolean isFriendEnabled() {
        return friendEnabled;
    }

    public boolean isInviteEnabled() {
        return inviteEnabled;
    }

    public boolean isCreateOrgEnabled() {
        return createOrgEnabled;
    }

    public boolean isExitOrgAllowed() {
        return exitOrgAllowed;
    }

    public boolean isLoginSwitchEnabled() {
        return loginSwitchEnabled;
    }

    public boolean isImageMenuDisabled() {
        return imageMenuDisabled;
    }

    public boolean isMemberStatusEnabled() {
        return memberStatusEnabled;
    }

    public boolean isGroupFileEnabled() {
        return groupFileEnabled;
    }

    public boolean isFetchMemberInfoEnabled() {
        return fetchMemberInfoEnabled;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public boolean isUserSearchEnabled() {
        return userSearchEnabled;
    }

    public boolean isSessionStoreEnabled() {
        return sessionStoreEnabled;
    }

    public boolean isContactVisibilityEnabled() {
        return contactVisibilityEnabled;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public String getClientType() {
        return clientType;
    }

    /**
     * The build's mail switch, turned off as well where the domain disables email.
     */
    public boolean isEmailEnabled() {
        return mailEnabled && DomainSettingsManager.getInstance().isEmailEnabled();
    }

    // ---- switches the domain settings decide ----

    public boolean isOnlineStatusEnabled() {
        // This getter and those below ask DomainSettingsManager at call time and cache nothing
        // here, so a change in the domain settings shows on the next call.
        return DomainSettingsManager.getInstance().isOnlineEnabled();
    }

    public boolean isWatermarkEnabled() {
        return DomainSettingsManager.getInstance().isWatermarkEnabled();
    }

    public boolean isWeChatSyncEnabled() {
        return DomainSettingsManager.getInstance().isWeChatSyncEnabled();
    }

    public boolean isWalletEnabled() {
        return DomainSettingsManager.getInstance().isWalletEnabled();
    }

    public String getCurrencyNameZh() {
        return DomainSettingsManager.getInstance().getCurrencyNameZh();
    }

    public String getCurrencyNameEn() {
        return DomainSettingsManager.getInstance().getCurrencyNameEn();
    }

    public boolean isFileReadMode() {
        return DomainSettingsManager.getInstance().isFileReadMode();
    }

    public boolean isFileExpireEnabled() {
        return DomainSettingsManager.getInstance().isFileExpireEnabled();
    }

    public String getWatermarkMode() {
        return DomainSettingsManager.getInstance().getBingWatermark();
    }

    public String getWatermarkStatus() {
        return DomainSettingsManager.getInstance().getUserWatermark();
    }

    public boolean isOrgApplyingEnabled() {
        return DomainSettingsManager.getInstance().isOrgApplyingEnabled();
    }

    public int getOrgMode() {
        return DomainSettingsManager.getInstance().getOrgMode();
    }

    public int getContactSyncMode() {
        return DomainSettingsManager.getInstance().getContactSyncMode();
    }

    public SwitchMode getGestureSkipMode() {
        return DomainSettingsManager.getInstance().getGestureSkipMode();
    }

    // ---- state ----

    public boolean isUserLoggedIn() {
        // Uses the application context held by BaseApplication, so callers need no context of
        // their own.
        return AccountManager.getInstance().isLogin(BaseApplication.appContext);
    }

    /**
     * The session table lives in the app database, which exists once it has been opened.
     */
    public boolean isSessionDbReady() {
        // Checks only that the database file exists, without opening it.
        return BaseApplication.appContext.getDatabasePath(AtworkDatabaseHelper.DATABASE_NAME).exists();
    }
}
