package com.selnotro.atwork;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.listener.NetworkChangeHandler;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.velbevan.db.service.BaseDao;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.UserService;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.model.Envelope;
import com.selnotro.atwork.support.listener.DataClearListener;
import com.selnotro.theme.view.ThemeManager;
import com.velbevan.cache.UserCache;
import com.velbevan.db.service.dao.ContactListStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app. appContext (from BaseApplication) is the one context the whole app uses. At start it
 * reads the settings file into AppHolder and AppConfig and starts following the network.
 */
public class AtworkApplication extends BaseApplication {

    /**
     * The network as last reported; null until the first report.
     */
    public static NetworkBroadcastReceiver.NetworkState networkState;

    private static List<String> sInstalledPackages;

    private static final Set<DataClearListener> sDataClearListeners = new CopyOnWriteArraySet<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Static receivers may be created before onCreate; they read appContext in their static
        // initialisers (PhoneCallStateReceiver).
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appContext = this;

        AppConfig.init(this);
        ThemeManager.getInstance().init(this);

        registerReceiver(new NetworkBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NetworkBroadcastReceiver.addListener(new NetworkChangeHandler());
    }

    public static String getResourceString(int resId, Object... formatArgs) {
        return null == formatArgs || 0 == formatArgs.length ? appContext.getString(resId) : appContext.getString(resId, formatArgs);
    }

    // ---- the logged-in user ----

    /**
     * The user as stored on the device (user cache, then contact store); built from the login
     * data when neither holds it yet.
     */
    @NonNull
    public static User getLoginUser() {
        User user = getStoredLoginUser();
        if (null == user) {
            LoginUser loginUser = AccountManager.getInstance().getLoginUser(appContext);
            user = new User();
            user.mUserId = loginUser.mUserId;
            user.mDomainId = loginUser.mDomainId;
            user.mUsername = loginUser.mUsername;
            user.mName = loginUser.mName;
            user.mAvatar = loginUser.mAvatar;
        }
        return user;
    }

    @Nullable
    private static User getStoredLoginUser() {
        String userId = AccountManager.getInstance().getLoginUserId(appContext);
        User user = UserCache.getInstance().getUser(userId);
        if (null == user) {
            user = ContactListStore.getInstance().getUserById(userId);
        }
        return user;
    }

    /**
     * The stored user when there is one, else the user fetched from the server.
     */
    public static void getLoginUser(UserApi.UserCallback callback) {
        User user = getStoredLoginUser();
        if (null != user) {
            callback.onSuccess(user);
        } else {
            refreshCurrentUser(callback);
        }
    }

    /**
     * Always asks the server.
     */
    public static void refreshCurrentUser(UserApi.UserCallback callback) {
        UserApi.getInstance().load(appContext, callback);
    }

    /**
     * The stored user as payload, or else the server's answer as request. Asks the server, so
     * call it off the main thread.
     */
    public static Envelope<User> getCurrentUserEnvelope() {
        Envelope<User> envelope = new Envelope<>();
        envelope.payload = getStoredLoginUser();
        if (null == envelope.payload) {
            envelope.request = UserService.getInstance().queryCurrentUser(appContext);
        }
        return envelope;
    }

    public static UserHandleInfo getLoginUserHandleInfo(Context context) {
        LoginUser loginUser = AccountManager.getInstance().getLoginUser(context);
        UserHandleInfo handleInfo = new UserHandleInfo();
        handleInfo.mUserId = loginUser.mUserId;
        handleInfo.mDomainId = loginUser.mDomainId;
        handleInfo.mShowName = loginUser.getShowName();
        handleInfo.mAvatar = loginUser.mAvatar;
        return handleInfo;
    }

    // ---- installed apps ----

    /**
     * Reads the installed packages once.
     */
    public static synchronized void ensureInitialized() {
        if (null == sInstalledPackages) {
            List<String> packages = new ArrayList<>();
            for (PackageInfo info : appContext.getPackageManager().getInstalledPackages(0)) {
                packages.add(info.packageName);
            }
            sInstalledPackages = Collections.synchronizedList(packages);
        }
    }

    /**
     * Names of the installed packages; the app list adds and removes entries as it installs and
     * removes apps.
     */
    public static List<String> getInstalledPackages() {
        ensureInitialized();
        return sInstalledPackages;
    }

    // ---- logout ----

    public static void addDataClearListener(DataClearListener listener) {
        sDataClearListeners.add(listener);
    }

    public static void removeDataClearListener(DataClearListener listener) {
        sDataClearListeners.remove(listener);
    }

    /**
     * Logs out: the account, the domain and org settings kept for it are cleared, and every
     * screen still holding the user's data is told to drop it.
     */
    public static void clearData() {
        VpnManager.clear();
        AccountManager.getInstance().clear(appContext);
        DomainSettingsManager.getInstance().clear(appContext);
        OrganizationSettingsCache.getInstance().settingsMap = null;
        cachedDomainId = null;
        UserCache.getInstance().clear();
        for (DataClearListener listener : sDataClearListeners) {
            listener.onAppDataCleared();
        }
        BaseDao.deleteDatabase();
    }
}
