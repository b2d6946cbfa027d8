/*
 * Keeps one account's settings in memory; its getters and setters synchronize on the account.
 * toJson and fromJson turn the settings into and back from a JSONObject for Preferences to store,
 * using the same keys, and fromJson falls back to the field defaults for missing keys. The first
 * identity mirrors the account's name and address: setEmail creates it when the list is empty, and
 * both setters keep it in step. Equality and the hash code depend only on the UUID.
 */
package com.melletix.k9;


import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A mail account: its server settings (store and transport URIs), the names of its special
 * folders, its sender identities and its options. Saved by {@link Preferences}.
 */
public class Account {

    public static final String INBOX = "INBOX";
    /**
     * The default outbox folder name; fromJson also uses it when the "outbox" key is absent.
     */
    public static final String OUTBOX = "K9MAIL_INTERNAL_OUTBOX";
    public static final String LOCAL_STORAGE_INTERNAL = "InternalStorage";

    /**
     * Final and the only input to equals and hashCode, so an account keeps its identity through
     * any change of settings.
     */
    private final String mUuid;
    private String mEmail;
    private String mName;
    private String mDescription;
    private String mStoreUri;
    private String mTransportUri;
    /**
     * A new Account starts with these folder defaults, and fromJson falls back to the same values
     * when a key is missing.
     */
    private String mInboxFolderName = INBOX;
    private String mAutoExpandFolderName = INBOX;
    private String mDraftsFolderName = "Drafts";
    private String mSentFolderName = "Sent";
    private String mTrashFolderName = "Trash";
    private String mSpamFolderName = "Spam";
    private String mOutboxFolderName = OUTBOX;
    /** Index of the calendar sync window: 0 = 3 days, 1 = 7, 2 = 14, 3 = 30, 4 = 90. */
    private int mSyncWindow = 3;
    private int mDatabaseVersion;
    private String mLocalStorageProviderId = LOCAL_STORAGE_INTERNAL;
    /**
     * Holds a flag per network type; a type with no entry counts as using compression.
     */
    private final Map<String, Boolean> mCompression = new HashMap<>();
    /**
     * Index 0 is the account's own identity, kept in step by setEmail and setName.
     */
    private final List<Identity> mIdentities = new ArrayList<>();

    /**
     * A new account gets a random UUID; fromJson uses the private constructor to keep the stored
     * one.
     */
    Account() {
        this(UUID.randomUUID().toString());
    }

    private Account(String uuid) {
        this.mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }

    public synchronized String getEmail() {
        return mEmail;
    }

    /** The address also becomes the address of the first identity. */
    public synchronized void setEmail(String email) {
        this.mEmail = email;
        // With no identity yet, the first one is built from the current name. So calling setName
        // before setEmail carries the name into it.
        if (mIdentities.isEmpty()) {
            mIdentities.add(new Identity(mName, email, null));
        } else {
            mIdentities.get(0).setEmail(email);
        }
    }

    public synchronized String getName() {
        return mName;
    }

    public synchronized void setName(String name) {
        this.mName = name;
        // Only updates an existing first identity; with none yet, the name stays on the account
        // until setEmail creates identity 0 from it.
        if (!mIdentities.isEmpty()) {
            mIdentities.get(0).setName(name);
        }
    }

    /** The description shown in lists; the address when none was given. */
    public synchronized String getDescription() {
        // An empty description counts as none, e.g. "" gives the address; if the address is also
        // null, the result is null.
        return mDescription == null || mDescription.isEmpty() ? mEmail : mDescription;
    }

    public synchronized void setDescription(String description) {
        this.mDescription = description;
    }

    public synchronized String getStoreUri() {
        return mStoreUri;
    }

    public synchronized void setStoreUri(String storeUri) {
        this.mStoreUri = storeUri;
    }

    public synchronized String getTransportUri() {
        return mTransportUri;
    }

    public synchronized void setTransportUri(String transportUri) {
        this.mTransportUri = transportUri;
    }

    /** Whether compression is used on the network type; unset types use it. */
    public synchronized boolean useCompression(String networkType) {
        // Example: with no entry for "WIFI" this returns true; after setCompression("WIFI", false)
        // it returns false.
        Boolean use = mCompression.get(networkType);
        return use == null || use;
    }

    public synchronized void setCompression(String networkType, boolean useCompression) {
        mCompression.put(networkType, useCompression);
    }

    public synchronized String getInboxFolderName() {
        return mInboxFolderName;
    }

    public synchronized void setInboxFolderName(String name) {
        this.mInboxFolderName = name;
    }

    public synchronized void setAutoExpandFolderName(String name) {
        this.mAutoExpandFolderName = name;
    }

    public synchronized String getDraftsFolderName() {
        return mDraftsFolderName;
    }

    public synchronized void setDraftsFolderName(String name) {
        this.mDraftsFolderName = name;
    }

    public synchronized String getSentFolderName() {
        return mSentFolderName;
    }

    public synchronized void setSentFolderName(String name) {
        this.mSentFolderName = name;
    }

    public synchronized String getTrashFolderName() {
        return mTrashFolderName;
    }

    public synchronized void setTrashFolderName(String name) {
        this.mTrashFolderName = name;
    }

    public synchronized String getSpamFolderName() {
        return mSpamFolderName;
    }

    public synchronized void setSpamFolderName(String name) {
        this.mSpamFolderName = name;
    }

    public synchronized String getOutboxFolderName() {
        return mOutboxFolderName;
    }

    public synchronized int getSyncWindow() {
        return mSyncWindow;
    }

    public synchronized int getDatabaseVersion() {
        return mDatabaseVersion;
    }

    public synchronized void setDatabaseVersion(int databaseVersion) {
        this.mDatabaseVersion = databaseVersion;
    }

    public synchronized String getLocalStorageProviderId() {
        return mLocalStorageProviderId;
    }

    /** The remote store of the account's store URI. */
    public Store getStore() throws MessagingException {
        return Store.getRemoteInstance(this);
    }

    public synchronized Identity getIdentity(int i) {
        // Only the upper bound is checked here; a negative index reaches mIdentities.get and fails
        // there instead.
        if (i < mIdentities.size()) {
            return mIdentities.get(i);
        }
        throw new IllegalArgumentException("Identity with index " + i + " not found");
    }

    /** The identity whose address is the given one, or null. */
    public synchronized Identity getIdentityFor(Address address) {
        // The address comparison ignores case, and the first match in list order wins, so identity
        // 0 is preferred when two identities share an address. Identities without an address are
        // skipped.
        for (Identity identity : mIdentities) {
            String email = identity.getEmail();
            if (email != null && email.equalsIgnoreCase(address.getAddress())) {
                return identity;
            }
        }
        return null;
    }

    public void save(Preferences preferences) {
        preferences.save(this);
    }

    /**
     * Synchronized, so the object reflects one consistent state even while setters run on other
     * threads.
     */
    synchronized JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        // org.json's put removes the key when the value is null, so unset fields are left out and
        // fromJson reads its defaults for them.
        o.put("uuid", mUuid);
        o.put("email", mEmail);
        o.put("name", mName);
        o.put("description", mDescription);
        o.put("storeUri", mStoreUri);
        o.put("transportUri", mTransportUri);
        o.put("inbox", mInboxFolderName);
        o.put("autoExpand", mAutoExpandFolderName);
        o.put("drafts", mDraftsFolderName);
        o.put("sent", mSentFolderName);
        o.put("trash", mTrashFolderName);
        o.put("spam", mSpamFolderName);
        o.put("outbox", mOutboxFolderName);
        o.put("syncWindow", mSyncWindow);
        o.put("databaseVersion", mDatabaseVersion);
        o.put("localStorageProvider", mLocalStorageProviderId);
        // Copies the map's entries, e.g. WIFI=false becomes "WIFI": false.
        o.put("compression", new JSONObject(mCompression));
        JSONArray identities = new JSONArray();
        for (Identity identity : mIdentities) {
            // Each identity is stored with its name, address and description, in list order, so
            // index 0 stays the account's own identity after a reload.
            identities.put(new JSONObject().put("name", identity.getName()).put("email", identity.getEmail())
                    .put("description", identity.getDescription()));
        }
        o.put("identities", identities);
        return o;
    }

    static Account fromJson(JSONObject o) {
        // The stored UUID is kept, so a reloaded account equals the one that was saved.
        Account a = new Account(o.optString("uuid"));
        // A null fallback keeps an absent field null instead of turning it into text.
        a.mEmail = o.optString("email", null);
        a.mName = o.optString("name", null);
        a.mDescription = o.optString("description", null);
        a.mStoreUri = o.optString("storeUri", null);
        a.mTransportUri = o.optString("transportUri", null);
        a.mInboxFolderName = o.optString("inbox", INBOX);
        a.mAutoExpandFolderName = o.optString("autoExpand", INBOX);
        // The field initialisers have already run on a, so its own default is the fallback for
        // these four folder names.
        a.mDraftsFolderName = o.optString("drafts", a.mDraftsFolderName);
        a.mSentFolderName = o.optString("sent", a.mSentFolderName);
        a.mTrashFolderName = o.optString("trash", a.mTrashFolderName);
        a.mSpamFolderName = o.optString("spam", a.mSpamFolderName);
        a.mOutboxFolderName = o.optString("outbox", OUTBOX);
        // 3 matches the field's initial value.
        a.mSyncWindow = o.optInt("syncWindow", 3);
        a.mDatabaseVersion = o.optInt("databaseVersion");
        a.mLocalStorageProviderId = o.optString("localStorageProvider", LOCAL_STORAGE_INTERNAL);
        JSONObject compression = o.optJSONObject("compression");
        if (compression != null) {
            for (java.util.Iterator<String> keys = compression.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // A value that cannot be read as a boolean falls back to true, the same as an
                // unset type in useCompression.
                a.mCompression.put(key, compression.optBoolean(key, true));
            }
        }
        JSONArray identities = o.optJSONArray("identities");
        if (identities != null) {
            for (int i = 0; i < identities.length(); i++) {
                JSONObject id = identities.optJSONObject(i);
                // Identities are appended in stored order to the list the initialiser left empty;
                // no first identity is created from the address here.
                a.mIdentities.add(new Identity(id.optString("name", null), id.optString("email", null),
                        id.optString("description", null)));
            }
        }
        return a;
    }

    @Override
    public boolean equals(Object o) {
        // Only the UUID counts, so two Account objects loaded from the same record are equal even
        // when their settings differ.
        return o instanceof Account && mUuid.equals(((Account) o).mUuid);
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }

    @Override
    public String toString() {
        // Gives the description, or the address when the description is empty; this is null when
        // neither is set.
        return getDescription();
    }
}
