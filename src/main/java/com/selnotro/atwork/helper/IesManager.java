package com.selnotro.atwork.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravaria.link.IESSDK;
import com.selnotro.atwork.infrastructure.model.IesAccount;

/**
 * IES auto-login over the secure link SDK. The SDK must hold a licence (granted by the licence
 * server) before the enterprise sign-in client's account may be used; without one the login
 * request fails and the login screens go on with the password login.
 */
public class IesManager {

    /** Result of requestIesLogin: the SDK is licensed, the account may be read. */
    public static final int RESULT_OK = 0;

    /** Result of requestIesLogin: the SDK is not initialised. */
    public static final int RESULT_NOT_INITIALIZED = -1;

    /** Result of requestIesLogin: no licence yet; a licence request has been started. */
    public static final int RESULT_UNLICENSED = -2;

    /** The store the enterprise sign-in client hands its account over in. */
    private static final String SP_IES_ACCOUNT = "ies_account";
    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_PASSWORD = "password";

    /** Connect mode of a licensed SDK (TLS through the relay). */
    private static final byte MODE_LICENSED = 2;

    private static final IesManager sInstance = new IesManager();

    private IesManager() {
    }

    public static IesManager getInstance() {
        return sInstance;
    }

    public boolean initIes(Context context) {
        IESSDK.init(context);
        return IESSDK.isInitialized();
    }

    /**
     * 0 when the SDK is licensed. Otherwise a licence request is started (answered in the
     * background) and a negative code is returned.
     */
    public int requestIesLogin(Context context) {
        if (!IESSDK.isInitialized()) {
            return RESULT_NOT_INITIALIZED;
        }
        if (MODE_LICENSED == IESSDK.getConnectMode()) {
            return RESULT_OK;
        }
        IESSDK.startConnect();
        return RESULT_UNLICENSED;
    }

    /**
     * The account the sign-in client handed over, only while the SDK is licensed; null otherwise.
     */
    public IesAccount getIesAccount(Context context) {
        if (MODE_LICENSED != IESSDK.getConnectMode()) {
            return null;
        }
        return getCachedAccount(context);
    }

    /**
     * The account the sign-in client handed over last, or null when there is none.
     */
    public IesAccount getCachedAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_IES_ACCOUNT, Context.MODE_PRIVATE);
        String name = sp.getString(KEY_ACCOUNT_NAME, null);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        IesAccount account = new IesAccount();
        account.iesAccountName = name;
        account.iesPassword = sp.getString(KEY_PASSWORD, null);
        return account;
    }
}
