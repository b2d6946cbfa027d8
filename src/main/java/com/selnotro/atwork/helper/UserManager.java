/*
 * Resolves, caches and edits users for the app, sitting between screens and UserService/UserApi.
 * Lookups go through three tiers in order: the in-memory UserCache, the ContactListStore database,
 * and then a server query whose result is written back to the database. Results travel in an
 * Envelope that holds either the user found locally or the server response the user must be read
 * from. Each asynchronous method does its network calls and store writes inside an AsyncTask on a
 * shared executor, then reports through the given callback on the main thread; failed responses go
 * to ResultDispatcher. The profile, name and avatar edits act on the login user, taken from
 * AtworkApplication's current envelope.
 */
package com.selnotro.atwork.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.UserService;
import com.selnotro.atwork.api.sdk.user.model.UserSettingsResponse;
import com.selnotro.atwork.api.sdk.user.request.AvatarUpdateRequest;
import com.selnotro.atwork.api.sdk.user.request.UserUpdateRequest;
import com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson;
import com.selnotro.atwork.api.sdk.user.responseJson.SearchUserResponseJson;
import com.selnotro.atwork.cache.RelationshipManager;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.manager.model.Envelope;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.utils.ErrorHandler;
import com.google.gson.Gson;
import com.velbevan.cache.UserCache;
import com.velbevan.db.service.DbExecutors;
import com.velbevan.db.service.dao.ContactListStore;
import com.velbevan.db.service.dao.RelationshipDao;

import java.util.ArrayList;
import java.util.List;

public class UserManager {

    private static final String TAG = UserManager.class.getSimpleName();

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking; the
     * private constructor keeps this the only instance.
     */
    private static UserManager instance = new UserManager();

    private UserManager() {

    }

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Each of these forwards its arguments unchanged to a UserApi.load overload, picked by
     * parameter list and callback type; nothing here caches or inspects the result.
     */
    public void refreshCurrentUser(Context context, UserApi.UserCallback callback) {
        UserApi.getInstance().load(context, callback);
    }

    public void refreshUser(Context context, String userId, String domainId, UserApi.UserErrorCallback callback) {
        UserApi.getInstance().load(context, userId, domainId, callback);
    }

    public void refreshUserWithOptions(Context context, String userId, String domainId, @Nullable Boolean queryMore, @Nullable Boolean isSkip, UserService.UserOptionsCallback callback) {
        UserApi.getInstance().load(context, userId, domainId, queryMore, isSkip, callback);
    }

    public void queryUserInfo(Context context, String userId, String domain, UserService.UserInfoCallback callback) {
        UserApi.getInstance().load(context, userId, domain, callback);
    }

    /**
     * Sets or clears the favorite mark on the server and mirrors it into RelationshipDao.
     * callback.success runs only for a valid response; any other response is routed to the
     * callback by ResultDispatcher.
     */
    public void setUserFavorite(final Context context, final User user, final boolean favorite, final UserApi.UserResultCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return setFavoriteInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                handleResponse(result);
            }

            protected ApiResponse setFavoriteInBackground(Void... params) {
                ApiResponse response = UserService.getInstance().setFavorite(context, user, favorite);
                // The local relationship row changes only after the server accepts the change, so
                // a failed request leaves local favorite state as it was.
                if (response.hasValidResponse()) {
                    if (favorite) {
                        RelationshipDao.getInstance().addUserRelationship(user.mUserId);
                    } else {
                        RelationshipDao.getInstance().removeUserRelationship(user.mUserId);
                    }
                }
                return response;
            }

            protected void handleResponse(ApiResponse result) {
                if (result.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(result, callback);
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    public void cacheUserList(Context context, List<User> userList, boolean isMutual) {
        // This is the cache-layer UserManager, a different class with the same simple name, so it
        // is referenced by its full package.
        com.selnotro.atwork.cache.UserManager.getInstance().updateUserList(userList, 5);
        // isMutual is passed through to RelationshipManager together with the same list that was
        // just cached.
        RelationshipManager.getInstance().updateRelationships(context, userList, isMutual);
    }

    /**
     * Resolves a username through the three-tier queryUserByUsername chain off the main thread and
     * reports on the main thread.
     */
    public void loadUserByUsername(final Context context, final String username, final String domainId, final UserApi.UserCallback callback) {
        new AsyncTask<Void, Void, Envelope<User>>() {

            @Override
            protected Envelope<User> doInBackground(Void... params) {
                return loadByUsernameInBackground(params);
            }

            @Override
            protected void onPostExecute(@Nullable Envelope<User> userEnvelope) {
                handleEnvelope(userEnvelope);
            }

            protected Envelope<User> loadByUsernameInBackground(Void... params) {
                return queryUserByUsername(context, username, domainId);
            }

            // An empty username makes queryUser return null, and then neither branch runs and the
            // callback gets no call. An envelope without a usable user has its server response
            // sent to ResultDispatcher.
            protected void handleEnvelope(@Nullable Envelope<User> userEnvelope) {
                User user = extractUser(userEnvelope);
                if (user != null) {
                    callback.onSuccess(user);
                } else if (userEnvelope != null) {
                    ResultDispatcher.dispatchResult(userEnvelope.request, callback);
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Same flow as loadUserByUsername, but keyed by user id through queryUserById.
     */
    public void fetchUserById(final Context context, final String userId, final String domain, final UserApi.UserCallback callback) {
        new AsyncTask<Void, Void, Envelope<User>>() {

            @Override
            protected Envelope<User> doInBackground(Void... params) {
                return loadByIdInBackground(params);
            }

            @Override
            protected void onPostExecute(@Nullable Envelope<User> userEnvelope) {
                handleEnvelope(userEnvelope);
            }

            protected Envelope<User> loadByIdInBackground(Void... params) {
                return queryUserById(context, userId, domain);
            }

            // As in loadUserByUsername, a null envelope from an empty id leads to no callback at
            // all.
            protected void handleEnvelope(@Nullable Envelope<User> userEnvelope) {
                User user = extractUser(userEnvelope);
                if (user != null) {
                    callback.onSuccess(user);
                } else if (userEnvelope != null) {
                    ResultDispatcher.dispatchResult(userEnvelope.request, callback);
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Synchronous. It runs the full cache, database and server chain on the calling thread, so it
     * blocks for the server round trip when the user is not stored locally.
     */
    @Nullable
    public User getUserById(Context context, String userId, String domain) {
        Envelope<User> userEnvelope = queryUserById(context, userId, domain);
        return extractUser(userEnvelope);
    }

    /**
     * Reads the user from either half of an envelope: the payload set by a cache or database hit,
     * or, when only the server response is present, the user inside its QueryUserResponseJson,
     * provided the response is valid and the user passes isValid. Every other case gives null.
     */
    @Nullable
    public User extractUser(Envelope<User> userEnvelope) {
        if (userEnvelope == null) {
            return null;
        }

        User user = userEnvelope.payload;
        if (user != null) {
            return user;
        }

        // queryUser never sets the payload on its server path, so a user fetched from the server
        // is recovered here from the stored response.
        if (userEnvelope.request.hasValidResponse()) {
            QueryUserResponseJson json = (QueryUserResponseJson) userEnvelope.request.responseJson;
            User finalUser = json.user;
            if (finalUser.isValid()) {
                return finalUser;
            }
        }
        return null;
    }

    /**
     * "id" and "username" are the exact literals queryUser branches on and hands to UserService
     * and UserCache.putUserByKey.
     */
    public Envelope<User> queryUserById(Context context, String userId, String domain) {
        return queryUser(context, userId, domain, "id");
    }

    public Envelope<User> queryUserByUsername(Context context, String username, String domain) {
        return queryUser(context, username, domain, "username");
    }

    /**
     * A local hit sets payload and leaves request unset. The server path sets request and leaves
     * payload unset even on success. An empty or null value returns null before any lookup.
     */
    @Nullable
    public Envelope<User> queryUser(Context context, String fieldVal, String domain, String fieldName) {
        if (TextUtils.isEmpty(fieldVal)) {
            return null;
        }

        Envelope<User> userEnvelope = new Envelope<>();
        // UserCache is read with the raw value whatever fieldName says, while the database lookup
        // below picks its query by fieldName.
        User user = UserCache.getInstance().getUser(fieldVal);
        if (user == null) {
            // A fieldName other than "id" or "username" skips the database and goes straight to
            // the server.
            if ("id".equals(fieldName)) {
                user = ContactListStore.getInstance().getUserById(fieldVal);

            } else if ("username".equals(fieldName)) {
                user = ContactListStore.getInstance().getUserByUsername(fieldVal);
            }
            if (user != null) {
                // A database hit is copied into UserCache under the key kind fieldName, so a later
                // call for the same value can stop at the first tier.
                UserCache.getInstance().putUserByKey(user, fieldName);
            }
        }

        if (user == null) {
            // The server query takes the value qualified by the domain; for example, id "u42" in
            // domain "d1" is sent as "u42@d1".
            StringBuilder username = new StringBuilder();
            username.append(fieldVal).append("@").append(domain);

            ApiResponse response = UserService.getInstance().queryUserByField(context, username.toString(), fieldName);
            if (response.hasValidResponse()) {
                QueryUserResponseJson json = (QueryUserResponseJson) response.responseJson;
                User fetchUser = json.user;
                if (fetchUser.isValid()) {
                    user = fetchUser;
                }
            }
            if (user != null) {
                // A fetched user is stored in ContactListStore, not UserCache, so a repeat lookup
                // is answered by the database tier and only then copied into the cache.
                ContactListStore.getInstance().insertOrUpdateUser(user);
            }
            // The response is kept even when it carried a valid user, because extractUser reads
            // that user back out of it.
            userEnvelope.request = response;

        } else {
            userEnvelope.payload = user;
        }
        return userEnvelope;
    }

    /**
     * Local-only bulk lookup with no server call. Cache hits come first, in userIds order,
     * followed by what ContactListStore returns for the rest. Ids found in neither store are
     * absent, so the result can be shorter than the input and need not follow its order.
     */
    public List<User> getUsersByIds(List<String> userIds) {
        List<User> userList = new ArrayList<>();
        List<String> missingIds = new ArrayList<>();
        for (String userId : userIds) {
            User user = UserCache.getInstance().getUser(userId);
            if (user != null) {
                userList.add(user);

            } else {
                missingIds.add(userId);
            }
        }
        // When every id was a cache hit, the database query is skipped.
        if (CollectionUtils.isEmpty(missingIds)) {
            return userList;
        }
        userList.addAll(ContactListStore.getInstance().queryUsersByIds(missingIds));
        return userList;
    }

    /**
     * Two local tiers only: it returns null when both miss and never asks the server.
     */
    public User getUserByIdLocal(String userId) {
        User user = UserCache.getInstance().getUser(userId);
        if (user == null) {
            user = ContactListStore.getInstance().getUserById(userId);
        }
        return user;
    }


    public void saveUser(User user) {
        com.selnotro.atwork.cache.UserManager.getInstance().saveUser(user);
    }

    /**
     * With fetch true, the server batches for ids the database lacks finish first, so the database
     * read that follows includes them; with fetch false, only stored users come back. This runs on
     * the DbExecutors executor rather than ThreadPool, and onSuccess receives the list even when
     * it is empty.
     */
    public void fetchUsersByIds(final Context context, final List<String> ids, final boolean fetch, final UserApi.UserErrorCallback callback) {
        new AsyncTask<Void, Void, List<User>>() {

            @Override
            protected List<User> doInBackground(Void... params) {
                return loadUsersInBackground(params);
            }

            @Override
            protected void onPostExecute(List<User> users) {
                onUsersLoaded(users);
            }

            protected List<User> loadUsersInBackground(Void... params) {
                if (fetch) {
                    fetchMissingUsers(context, ids);
                }
                return ContactListStore.getInstance().queryUsersByIds(ids);
            }

            protected void onUsersLoaded(List<User> users) {
                callback.onSuccess(users);
            }

        }.executeOnExecutor(DbExecutors.getDbExecutor());
    }

    /**
     * Fills the database with missing users in the background and reports nothing back.
     */
    public void preloadUsers(final Context context, final List<String> userIds) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                fetchMissingUsers(context, userIds);
                return null;
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Asks ContactListStore which ids it lacks and fetches only those, in slices of at most 100
     * ids with one blocking request per slice, one after another on the calling thread.
     */
    public void fetchMissingUsers(Context context, List<String> userIds) {

        List<String> missIds = ContactListStore.getInstance().getMissingIds(userIds);
        if (CollectionUtils.isEmpty(missIds)) {
            return;
        }
        List<String> miniGroup;
        int groupSize = 100;
        // query the missing users from the server in batches of groupSize
        for (int i = 0; i <= missIds.size() / groupSize; i++) {
            // Slice i covers [i*100, min((i+1)*100, size)). For 250 missing ids the loop runs for
            // i = 0, 1 and 2, giving [0,100), [100,200) and [200,250).
            int end = (i + 1) * groupSize;
            int start = i * groupSize;
            if (end > missIds.size()) {
                end = missIds.size();
            }
            // subList is a view backed by missIds, so missIds must not change while a batch is
            // being fetched.
            miniGroup = missIds.subList(start, end);

            fetchUserBatch(context, miniGroup);
        }

    }

    /**
     * A valid response with users saves them to ContactListStore; an empty user list saves
     * nothing. For an invalid response, its status, when a body exists, goes to ErrorHandler, and
     * no error reaches the caller of fetchMissingUsers.
     */
    private void fetchUserBatch(Context context, List<String> userIds) {
        ApiResponse uResponse = UserService.getInstance().queryUsersByIds(context, userIds);

        if (uResponse.hasValidResponse()) {
            SearchUserResponseJson json = (SearchUserResponseJson) uResponse.responseJson;
            List<User> userList = json.result.users;
            if (CollectionUtils.isEmpty(userList)) {
                return;
            }
            ContactListStore.getInstance().saveUsers(userList, 5);
        } else {
            if (uResponse.responseJson != null) {
                ErrorHandler.handleError(uResponse.responseJson.status);
            }
        }
    }

    /**
     * Despite its name this ends the friendship with the user through addFriend.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchUserByUsername(final Context context, final String sourceId, final String userId, SuccessCallback callback) {
        // The addFriend request runs in the background; the local changes below happen only when
        // the response is valid and its status is 0.
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return addFriendInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                handleResponse(result);
            }

            protected ApiResponse addFriendInBackground(Void... params) {
                return UserService.getInstance().addFriend(context, sourceId, userId);
            }

            protected void handleResponse(ApiResponse result) {
                if (result.hasValidResponse()) {
                    // A valid response with a nonzero status ends here, with no local change and
                    // no callback.
                    if (result.responseJson.status == 0) {

                        // Relationship type "1" is the same value isFriend checks, so isFriend
                        // returns false for this user once the row is removed.
                        RelationshipManager.getInstance().updateRelationshipType(userId, String.valueOf(1));
                        // After the relationship row changes, the chat data for this user is
                        // refreshed and finish broadcasts for userId go to the chat screen and the
                        // chat info screen, sent with the application context rather than the
                        // passed one.
                        ChatDataStore.getInstance().refresh(userId);
                        ChatHelper.sendFinishBroadcast(AtworkApplication.appContext, userId);
                        ChatInfoFragment.sendFinishBroadcast(AtworkApplication.appContext, userId);
                        // onSuccess runs last, after local state and open screens have been
                        // updated.
                        callback.onSuccess();
                    }
                } else {
                    ResultDispatcher.dispatchResult(result, callback);
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());

    }

    /**
     * Extending BaseApiCallback lets ResultDispatcher.dispatchResult report failures to it;
     * success carries no data.
     */
    public interface SuccessCallback extends com.selnotro.atwork.api.sdk.BaseApiCallback {

        void onSuccess();
    }

    /**
     * Sends the new avatar value for the login user. Unlike the profile edits, nothing is written
     * to the local user record.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateAvatar(final Context context, final String avatar, final UserApi.UserResultCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return updateAvatarInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                handleResponse(result);
            }

            protected ApiResponse updateAvatarInBackground(Void... params) {
                ApiResponse result;
                // The login user comes from the application's current envelope via extractUser. If
                // no user can be read from it, the envelope's own server response is returned, so
                // the callback sees why the user could not be loaded.
                Envelope<User> userEnvelope = AtworkApplication.getCurrentUserEnvelope();
                User user = extractUser(userEnvelope);
                if (user != null) {
                    AvatarUpdateRequest request = new AvatarUpdateRequest();
                    request.avatar = avatar;
                    result = UserService.getInstance().updateAvatar(context, user.mUserId, request);
                } else {
                    result = userEnvelope.request;
                }
                return result;
            }

            protected void handleResponse(ApiResponse result) {
                if (result.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(result, callback);
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * flag names the edited field and is compared with localized string resources. Only the
     * matching field is copied from updateRequest into the local user, and the user is saved to
     * ContactListStore only after the server accepts the change.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateUserProfile(final Context context, final String flag, final UserUpdateRequest updateRequest, final UserApi.UserResultCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return updateProfileInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                handleResponse(result);
            }

            protected ApiResponse updateProfileInBackground(Void... params) {
                ApiResponse result;
                Envelope<User> userEnvelope = AtworkApplication.getCurrentUserEnvelope();
                User user = extractUser(userEnvelope);
                if (user != null) {
                    result = UserService.getInstance().updateProfile(context, user.mUserId, updateRequest);
                    if (result.hasValidResponse()) {
                        if (context.getString(R.string.nickname).equals(flag)) {
                            user.mName = updateRequest.name;
                        }
                        if (context.getString(R.string.tel).equals(flag)) {
                            user.mPhone = updateRequest.phone;
                        }
                        if (context.getString(R.string.email).equals(flag)) {
                            user.mEmail = updateRequest.email;
                        }
                        if (context.getString(R.string.birthday).equals(flag)) {
                            user.mBirthday = updateRequest.birthday;
                        }
                        // Gender is matched case-insensitively against the localized male and
                        // female labels and stored as the fixed value "MALE" or "FEMALE"; any
                        // other text leaves mGender unchanged.
                        if (context.getString(R.string.sex).equals(flag)) {
                            if (context.getString(R.string.male).equalsIgnoreCase(updateRequest.gender)) {
                                user.mGender = "MALE";
                            }
                            if (context.getString(R.string.female).equalsIgnoreCase(updateRequest.gender)) {
                                user.mGender = "FEMALE";
                            }
                        }

                        ContactListStore.getInstance().insertOrUpdateUser(user);
                    }
                } else {
                    // Same fallback as updateAvatar: with no readable login user, the envelope's
                    // server response is what the callback receives.
                    result = userEnvelope.request;
                }
                return result;
            }

            protected void handleResponse(ApiResponse result) {
                if (result.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(result, callback);
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Follows the updateUserProfile flow for the name only, through UserService.updateUserName;
     * the stored name is taken from updateRequest.name.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateUserName(final Context context, final String name, final UserUpdateRequest updateRequest, final UserApi.UserResultCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return updateUserNameInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                handleResponse(result);

            }

            protected ApiResponse updateUserNameInBackground(Void... params) {
                ApiResponse result;
                Envelope<User> userEnvelope = AtworkApplication.getCurrentUserEnvelope();
                User user = extractUser(userEnvelope);
                if (user != null) {
                    result = UserService.getInstance().updateUserName(context, user.mUserId, updateRequest);
                    if (result.hasValidResponse()) {
                        user.mName = updateRequest.name;
                        ContactListStore.getInstance().insertOrUpdateUser(user);
                    }
                } else {
                    result = userEnvelope.request;
                }
                return result;
            }

            protected void handleResponse(ApiResponse result) {
                if (result.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(result, callback);
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * isFriend queries RelationshipDao, so it runs in the background and the result is handed over
     * on the main thread.
     */
    public void checkFriendship(final String targetId, final BooleanCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return checkFriendshipInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            protected Boolean checkFriendshipInBackground(Void... params) {
                return isFriend(targetId);
            }

            protected void handleResult(Boolean aBoolean){
                callback.onResult(aBoolean);
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    @NonNull
    public Boolean isFriend(String targetId) {
        // The result is a comparison, so it is never null, and BooleanCallback receives it unboxed
        // without a null case.
        return RelationshipDao.getInstance().getRelationship(targetId, String.valueOf(1)) != null;
    }

    /**
     * Falls back to the raw userId when the user cannot be resolved. Like getUserById, it may
     * block on a server query when the user is not stored locally.
     */
    public String getUserShowName(Context context, String userId, String domainId) {
        User user = getUserById(context, userId, domainId);
        return user != null ? user.getShowName() : userId;
    }

    public interface BooleanCallback {

        void onResult(boolean result);
    }

    /**
     * Loads the login user's settings for the chat with the given user. The callback gets the
     * UserSettingsResponse, or null when the request failed.
     */
    @SuppressLint("StaticFieldLeak")
    public void queryUserSettings(final Context context, final String userId, final String domainId, final ResultCallback<UserSettingsResponse> callback) {
        // The body is parsed into UserSettingsResponse with Gson inside doInBackground, so only
        // the finished object reaches the main thread; failures are not sent to ResultDispatcher.
        new AsyncTask<Void, Void, UserSettingsResponse>() {

            @Override
            protected UserSettingsResponse doInBackground(Void... params) {
                ApiResponse response = UserService.getInstance().queryUserSettings(context, userId, domainId);
                if (response.hasValidResponse()) {
                    return new Gson().fromJson(ResponseBodyReader.readResult(response.result), UserSettingsResponse.class);
                }
                return null;
            }

            @Override
            protected void onPostExecute(UserSettingsResponse settings) {
                callback.onResult(settings);
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Changes the login user's settings for the chat with the given user; a null flag is left as
     * it is on the server.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateUserSettings(final Context context, final String userId, final String domainId, @Nullable final Boolean weixinSyncEnabled, @Nullable final Boolean notifyEnabled, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return UserService.getInstance().updateUserSettings(context, userId, domainId, weixinSyncEnabled, notifyEnabled);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // Success carries no data, and an invalid response goes through ResultDispatcher
                // like the other update methods.
                if (response.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }
}
