/*
 * Loads the friend list off the main thread: loadInBackground delegates to loadFriends, which
 * queries the contact store for friends.
 */
package com.selnotro.atwork.modules.friend.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.ContactListStore;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

public class FriendListLoader extends AsyncTaskLoader<List<User>> {
    public FriendListLoader(Context context) {
        super(context);
    }

    @Override
    public List<User> loadInBackground() {
        return loadFriends();
    }
    /**
     * Public, so the same query can also be run directly, in which case it runs on the caller's
     * thread.
     */
    public List<User> loadFriends() {

        return ContactListStore.getInstance().queryFriends();
    }
}
