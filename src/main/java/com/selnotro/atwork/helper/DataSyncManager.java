/*
 * Fetches discussions and contacts for the account once, skipping any kind the stored settings
 * already mark as synced. sync reads the SettingsResult, records each needed kind in pendingTypes,
 * sets the static syncing flag, and starts each fetch through AuthTasks with its own callback.
 * Every callback, on success or on error, calls finishType; syncing is cleared only once no kinds
 * remain. On success a callback also sets the kind's synced flag and hands the data to
 * DiscussionManager or UserManager, while syncing being true makes any further sync call do
 * nothing.
 */
package com.selnotro.atwork.helper;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.auth.AuthTasks;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactResponseConverter;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.SettingsResult;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSyncManager {

    /**
     * Each value stands for one fetch that sync may start.
     */
    enum SyncType {
        DISCUSSION, FLAT_CONTACT
    }

    private static final Object sLock = new Object();

    public static volatile DataSyncManager instance = null;

    /**
     * Stays true from the moment sync queues a fetch until finishType empties pendingTypes.
     */
    public static boolean syncing = false;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static DataSyncManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new DataSyncManager();
                }
            }
        }

        return instance;
    }

    /**
     * Holds the kinds whose callbacks have not run yet.
     */
    public Set<SyncType> pendingTypes = new HashSet<>();

    public void sync(final Context context) {
        if (!syncing) {

            clearPending();

            SettingsResult result = AccountManager.getInstance().getSettingsResult(context);

            AuthTasks authTasks = new AuthTasks(context);

            // Both kinds are added before either fetch starts, so a callback that returns early
            // cannot empty the set while the other fetch is still owed. Example: with both flags
            // false the set is {DISCUSSION, FLAT_CONTACT}; if discussions finish first it becomes
            // {FLAT_CONTACT} and syncing stays true. With both flags true nothing is added and
            // syncing stays false.
            if (!result.discussionResult) {
                syncing = true;
                pendingTypes.add(SyncType.DISCUSSION);
            }

            if (!result.starContactResult) {
                syncing = true;
                pendingTypes.add(SyncType.FLAT_CONTACT);
            }

            if (!result.discussionResult) {
                ApiCallback<List<Discussion>> cb = new ApiCallback<List<Discussion>>() {
                    @Override
                    public void onSuccess(List<Discussion> result) {
                        handleDiscussions(result);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        // The synced flag is left unset here, so the next sync call fetches
                        // discussions again.
                        finishType(SyncType.DISCUSSION);
                        ErrorHandler.handleError(code);
                    }

                    public void handleDiscussions(List<Discussion> discussions) {

                        finishType(SyncType.DISCUSSION);

                        // 保存
                        AccountManager.getInstance().setDiscussionSynced(context, true);

                        DiscussionManager.getInstance().saveDiscussions(context, discussions);

                    }

                };

                authTasks.fetchDiscussions(cb);
            }

            if (!result.starContactResult) {

                ApiCallback<ContactSyncResponse> cb = new ApiCallback<ContactSyncResponse>() {
                    @Override
                    public void onSuccess(ContactSyncResponse result) {
                        handleContacts(result);
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        finishType(SyncType.FLAT_CONTACT);
                        ErrorHandler.handleError(code);
                    }

                    public void handleContacts(ContactSyncResponse response) {
                        finishType(SyncType.FLAT_CONTACT);

                        // 保存
                        AccountManager.getInstance().setContactSynced(context, true);

                        List<User> total = new ArrayList<User>();

                        // The converted contacts are the only entries in the list passed on to the
                        // cache.
                        total.addAll(ContactResponseConverter.toUsers(response.contacts));

                        UserManager.getInstance().cacheUserList(context, total, false);
                    }
                };

                authTasks.fetchContacts(cb);
            }
        }
    }

    /**
     * Removing a kind that is not in the set leaves it unchanged; syncing is cleared only when the
     * set is empty.
     */
    public void finishType(SyncType type) {
        pendingTypes.remove(type);

        if (pendingTypes.isEmpty()) {
            syncing = false;
        }
    }

    public void clearPending() {
        pendingTypes.clear();
    }

}
