/*
 * Keeps one process-wide sorted list of contacts, a map from user id to user, and a table of where
 * each first letter starts in the list. Each mutation (addAll, add, remove, clear) runs under the
 * instance lock and then rebuilds the map and letter table from the list, so the three agree after
 * the call. fetchUsers snapshots the current ids and asks ContactVisibilityCache to resolve them
 * asynchronously through the given callback.
 */
package com.selnotro.atwork.modules.contact.cache;

import android.content.Context;
import android.util.Log;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ContactIndexManager {

    private static ContactIndexManager INSTANCE = new ContactIndexManager();
    public Map<String, User> userMap = new HashMap<>();
    public Vector<User> users = new Vector<>();

    private ContactIndexManager() {
    }

    public static ContactIndexManager getInstance() {
        return INSTANCE;
    }

    public boolean containsKey(String userId) {
        return userMap.containsKey(userId);
    }

    public Vector<User> getUsers() {
        return users;
    }

    /**
     * Users already present by equals are skipped, and the index is rebuilt once for the whole
     * batch rather than once per user.
     */
    public void addAll(List<User> list) {
        synchronized (this) {
            for (User user : list) {
                if (!users.contains(user)) {
                    users.add(user);
                }
            }

            rebuildIndex();
        }
    }

    public void add(User user) {
        synchronized (this) {
            // Only a user not already present triggers a rebuild; adding a duplicate leaves
            // everything as it was.
            if (!users.contains(user)) {
                users.add(user);
                rebuildIndex();
            }
        }
    }

    public void remove(User user) {
        synchronized (this) {
            if (users.contains(user)) {
                users.remove(user);
                rebuildIndex();
            }
        }
    }

    private void rebuildIndex() {

        userMap.clear();
        // Uses User's natural ordering; buildLetterPositions depends on this order because each
        // letter's search resumes at the previous letter's match.
        Collections.sort(users);

        for (User user : users) {
            // If two users share an mUserId, the one later in sorted order ends up in the map.
            userMap.put(user.mUserId, user);
        }

        buildLetterPositions();
    }

    /**
     * 通讯录信息索引
     */
    private static final String[] LETTERS = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "x", "Y",
            "Z", "Z1"};
    private static final Map<String, Integer> letterPositions = new HashMap<>();

    /**
     * For each letter in LETTERS order, records the index of the first user whose mFirstLetter
     * equals it, starting at the previous match. Example: first letters A, A, B, D give A at 0, B
     * at 2, no new entry for C, and D at 3.
     */
    public void buildLetterPositions() {
        int i = 0;
        for (String character : LETTERS) {
            for (int j = i; j < users.size(); j++) {
                if (character.equals(users.get(j).mFirstLetter)) {
                    letterPositions.put(character, j);
                    i = j;
                    break;
                }
            }
        }

        Log.d("AAA", "AAA");
    }

    public void clear() {
        synchronized (this) {
            users.clear();
            rebuildIndex();
        }
    }

    public void fetchUsers(Context context, UserApi.UserListCallback callback) {
        // With no users the callback is never called.
        if (!users.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            // Ids are copied under the lock, and the asynchronous fetch starts only after the lock
            // is released.
            synchronized (this) {
                for (User user : users) {
                    userIds.add(user.mUserId);
                }
            }

            ContactVisibilityCache.getInstance().fetchVisibilityAsync(context, userIds, callback);
        }
    }
}
