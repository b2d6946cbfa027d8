/*
 * Runs user cache writes and contact queries off the main thread, each as an AsyncTask on the
 * dbExecutor inherited from BaseDbService. Saves go straight to ContactListStore, and loadUsers
 * hands its query result back to a callback on the main thread. The two activation methods fetch a
 * user through the helper package's UserManager, update its fields, push the change to chat
 * through ChatHelper, and store it. Writes report nothing back to the caller.
 */
package com.selnotro.atwork.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.ContactListStore;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;

import java.util.List;

public class UserManager extends BaseDbService{
    private static final String TAG = UserManager.class.getSimpleName();

    private static UserManager instance = new UserManager();

    public interface UserListCallback {
        void onUsersLoaded(String action, List<User> users);
    }

    private UserManager(){
    }

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Inserts or updates one user. The store's result is ignored.
     */
    public void saveUser(final User user) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
            	MobileDispatcher.IxnodorThreadStart();
                Boolean ret = ContactListStore.getInstance().insertOrUpdateUser(user);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return ret;
            }

        }.executeOnExecutor(dbExecutor);
    }

    @SuppressLint("StaticFieldLeak")
    public void updateUserList(final List<User> users, final int type){
        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Void... params) {
            	MobileDispatcher.IxnodorThreadStart();
				Boolean ret = ContactListStore.getInstance().saveUsers(users, type);
				MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return ret;
            }
            
        }.executeOnExecutor(dbExecutor);
    }

    @NonNull
    public void loadUsers(final String action, final String orgId, final int level, final UserListCallback callback) {
        new AsyncTask<Void, Void, List<User>>(){

            @Override
            protected List<User> doInBackground(Void... params) {
            	MobileDispatcher.IxnodorThreadStart();
            	List<User> listU = ContactListStore.getInstance().searchContacts(orgId, level);
            	MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return listU;
            }

            @Override
            protected void onPostExecute(List<User> result) {
                deliverUsers(result);
            }

            protected void deliverUsers( List<User> result) {
                callback.onUsersLoaded(action, result);
            }
        }.executeOnExecutor(dbExecutor);
    }

    @SuppressLint("StaticFieldLeak")
    public void activateUserProfile(final Context context, final String userId, final String domainId, final String name, final String avatarMediaId){
        if(StringUtils.isEmpty(name)) {
            return;
        }

        if(StringUtils.isEmpty(userId)) {
            return;
        }

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
				MobileDispatcher.IxnodorThreadStart();
                // Fully qualified because this class shares the simple name UserManager with the
                // helper that does the lookup. If no user is found, nothing is changed.
                User user = com.selnotro.atwork.helper.UserManager.getInstance().getUserById(context, userId, domainId);
                if(user != null){
                    user.mAvatar = avatarMediaId;
                    user.mName = name;
                    user.mStatus = "ACTIVATED";

                    // Renames this user's chat session before the chat info and the contact record
                    // are updated.
                    updateChatSessionName();

                    ChatHelper.updateUserInfo(context, user);
                    ContactListStore.getInstance().insertOrUpdateUser(user);
                }
				MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }

            private void updateChatSessionName() {
                // Looks the session up by user ID alone, with null as the second argument, and
                // sets the name on the returned object only when one exists.
                ChatSession chatSession = ChatDataStore.getInstance().getSession(userId, null);
                if(null != chatSession) {
                    chatSession.name = name;
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Works like activateUserProfile but sets only the status and keeps the name and avatar. It
     * does not check its arguments or touch the chat session.
     */
    public void markUserActivated(final Context context, final String userId, final String domainId){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
				MobileDispatcher.IxnodorThreadStart();
                User user = com.selnotro.atwork.helper.UserManager.getInstance().getUserById(context, userId, domainId);
                if(user != null){
                    user.mStatus = "ACTIVATED";
                    ChatHelper.updateUserInfo(context, user);
                    ContactListStore.getInstance().insertOrUpdateUser(user);
                }
				MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }
        }.executeOnExecutor(dbExecutor);
    }
}
