/*
 * Caches account profiles by mUsername in a process-wide LRU cache of cacheSize / 10 entries.
 */
package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.account.AccountInfo;

public class ProfileCache extends BaseCache {

    private static String TAG = AppCache.class.getSimpleName();

    private static ProfileCache instance = new ProfileCache();

    private LruCache<String, AccountInfo> profiles;

    private ProfileCache() {
        profiles = new LruCache<>(cacheSize / 10);
    }

    public static ProfileCache getInstance() {
        return instance;
    }

    public AccountInfo getProfile(String key) {
        return profiles.get(key);
    }

    public void clearProfiles() {
        profiles.evictAll();
    }

    public void putProfile(AccountInfo profile) {
        if (profile != null) {
            profiles.put(profile.mUsername, profile);
        }
    }

    /**
     * Changes loggedIn on the cached instance itself; the put that follows only refreshes its
     * recency under mUsername, and an uncached username does nothing.
     */
    public void setProfileFlag(String username, boolean flag){
        AccountInfo accountInfo = getProfile(username);
        if(accountInfo != null){
            accountInfo.loggedIn = flag;
            putProfile(accountInfo);
        }
    }
}
