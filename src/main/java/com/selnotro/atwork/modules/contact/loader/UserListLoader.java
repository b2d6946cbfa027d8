/*
 * Loader that reads the contact list from ContactListStore on a background thread and delivers it
 * as a list of User objects.
 */
package com.selnotro.atwork.modules.contact.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.ContactListStore;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

public class UserListLoader extends AsyncTaskLoader<List<User>> {

    public UserListLoader(Context context) {
        super(context);
    }

    @Override
    public List<User> loadInBackground() {
        return loadUsers();
    }

    /**
     * Public, so callers can also run the query directly. Called that way, it runs synchronously
     * on the caller's thread.
     */
    public List<User> loadUsers() {
        return ContactListStore.getInstance().queryContacts();
    }
}
