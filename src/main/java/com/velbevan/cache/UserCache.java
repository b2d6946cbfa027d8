/*
 * Caches users in a process-wide LRU cache of cacheSize / 10 entries, where one user can be stored
 * under its id, its username or both.
 */
package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.user.User;

public class UserCache extends BaseCache {

    private static String TAG = UserCache.class.getSimpleName();

    private static UserCache instance = new UserCache();

    private LruCache<String, User> users;

    private UserCache() {
        users = new LruCache<>(cacheSize / 10);
    }

    public static UserCache getInstance() {
        return instance;
    }

    public User getUser(String id) {
        return users.get(id);
    }

    public void removeUser(String id) {
        users.remove(id);
    }

    public void clear() {
        users.evictAll();
    }

    public void putUser(User user) {
        putUserByKey(user, "id");
    }

    /**
     * The flag "id" keys by mUserId and "username" keys by mUsername; any other flag, or a null
     * user, stores nothing. Ids and usernames share one key space.
     */
    public void putUserByKey(User user, String flag) {
        if (user != null) {
            if ("id".equals(flag)) {
                users.put(user.mUserId, user);
            } else if ("username".equals(flag)) {
                users.put(user.mUsername, user);
            }
        }
    }

}
