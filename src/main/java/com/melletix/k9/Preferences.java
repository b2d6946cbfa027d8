/*
 * Loads every stored account once, when the single instance is first built, into an
 * insertion-ordered map keyed by uuid, and writes each change back to a private shared-preferences
 * file. Each account is stored as JSON under its own key, a comma-joined list of uuids gives the
 * load order, and the default account's uuid sits under a separate key. Reads are answered from
 * the in-memory map, and all access goes through the synchronized methods of the one instance.
 */
package com.melletix.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.melletix.k9.store.ews.LocalStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mail accounts, kept in the module's shared preferences, and which one is the default.
 */
public class Preferences {

    private static final String PREFS_NAME = "k9_accounts";
    private static final String KEY_UUIDS = "accountUuids";
    private static final String KEY_DEFAULT = "defaultAccountUuid";

    private static Preferences preferences;

    private final Context mContext;
    private final SharedPreferences mStorage;
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();

    private Preferences(Context context) {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not hold on to an activity.
        mContext = context.getApplicationContext();
        mStorage = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        load();
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = new Preferences(context);
        }
        return preferences;
    }

    private void load() {
        String uuids = mStorage.getString(KEY_UUIDS, "");
        // An empty or missing uuid list splits into one empty string, which the isEmpty check
        // skips; a listed uuid with no stored JSON is skipped too.
        for (String uuid : uuids.split(",")) {
            String json = mStorage.getString("account." + uuid, null);
            if (TextUtils.isEmpty(uuid) || json == null) {
                continue;
            }
            try {
                // An account whose JSON cannot be parsed is logged and left out of the map, and
                // loading goes on with the next uuid.
                mAccounts.put(uuid, Account.fromJson(new JSONObject(json)));
            } catch (JSONException e) {
                Log.e("k9", "Unreadable account " + uuid, e);
            }
        }
    }

    public synchronized Account[] getAccounts() {
        return mAccounts.values().toArray(new Account[0]);
    }

    public synchronized Account getAccount(String uuid) {
        return uuid == null ? null : mAccounts.get(uuid);
    }

    /** The chosen default account, else the first one; null when there is none. */
    public synchronized Account getDefaultAccount() {
        Account account = getAccount(mStorage.getString(KEY_DEFAULT, null));
        // A stored default that matches no loaded account falls back to the first account in load
        // order, and that choice is persisted so later calls return the same one.
        if (account == null && !mAccounts.isEmpty()) {
            account = mAccounts.values().iterator().next();
            setDefaultAccount(account);
        }
        return account;
    }

    public synchronized void setDefaultAccount(Account account) {
        mStorage.edit().putString(KEY_DEFAULT, account.getUuid()).apply();
    }

    /** A new account with its own uuid, kept from now on. */
    public synchronized Account newAccount() {
        Account account = new Account();
        mAccounts.put(account.getUuid(), account);
        save(account);
        return account;
    }

    synchronized void save(Account account) {
        // Putting the account in the map before the keys are joined makes a new account part of
        // the uuid list written below.
        if (!mAccounts.containsKey(account.getUuid())) {
            mAccounts.put(account.getUuid(), account);
        }
        try {
            // apply writes in the background, but the map is already updated, so reads in this
            // process see the change at once.
            mStorage.edit()
                    .putString("account." + account.getUuid(), account.toJson().toString())
                    .putString(KEY_UUIDS, TextUtils.join(",", mAccounts.keySet()))
                    .apply();
        } catch (JSONException e) {
            Log.e("k9", "Unable to save account " + account.getUuid(), e);
        }
    }

    /** Removes the account with its local store (messages and attachments). */
    public synchronized void deleteAccount(Account account) {
        mAccounts.remove(account.getUuid());
        SharedPreferences.Editor editor = mStorage.edit()
                .remove("account." + account.getUuid())
                .putString(KEY_UUIDS, TextUtils.join(",", mAccounts.keySet()));
        // The default key is dropped only when it named this account; getDefaultAccount then picks
        // the first remaining one.
        if (account.getUuid().equals(mStorage.getString(KEY_DEFAULT, null))) {
            editor.remove(KEY_DEFAULT);
        }
        editor.apply();
        LocalStore.delete(account, mContext);
    }
}
