/*
 * Loads, creates and changes chat discussions, keeping a memory cache, a local database and the
 * server in step. Reads go cache first, then database, then server, and each hit fills the layers
 * above it. Each write (create, update, owner change, member change, exit) follows one pattern: an
 * AsyncTask sends the request off the main thread, writes local state only after a valid response,
 * then reports to the callback on the main thread. Failures are handed to ResultDispatcher with
 * the raw response. Everything is reached through one shared instance.
 */
package com.selnotro.atwork.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.db.service.DbExecutors;
import com.velbevan.db.service.dao.ContactListStore;
import com.velbevan.db.service.dao.DiscussionDao;
import com.velbevan.db.service.dao.DiscussionMemberStore;
import com.velbevan.db.service.dao.EmployeeDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionGetCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionInfoCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi.SuccessCallback;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionMemberRequest;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionUpdateRequest;
import com.selnotro.atwork.api.sdk.discussion.requestJson.OwnerTransferRequest;
import com.selnotro.atwork.api.sdk.discussion.responseJson.CreateDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.user.UserService;
import com.selnotro.atwork.manager.model.Envelope;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionOwner;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.ShowListItemUtils;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.utils.ErrorHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DiscussionManager {

    private static final String TAG = DiscussionManager.class.getName();

    /**
     * Created eagerly when the class loads, and the constructor is private, so every caller of
     * getInstance shares this one object; it holds no state of its own.
     */
    private static DiscussionManager instance = new DiscussionManager();

    private DiscussionManager() {

    }

    public static DiscussionManager getInstance() {
        return instance;
    }

    /**
     * Same as fetchDiscussionAsync with participant loading turned off.
     */
    public void fetchDiscussion(final Context context, final String discussionId, final DiscussionGetCallback callback) {
        fetchDiscussionAsync(context, discussionId, false, callback);
    }

    /**
     * Runs on the database executor because loadDiscussionResult touches cache, database and
     * network. onPostExecute runs on the main thread, so the callback is always invoked there.
     */
    public void fetchDiscussionAsync(final Context context, final String discussionId, final boolean fetchParticipants, final DiscussionGetCallback callback) {
        new AsyncTask<Void, Void, Envelope<Discussion>>() {
            @Override
            protected Envelope<Discussion> doInBackground(Void... aVoid) {
                return loadDiscussionResult(context, discussionId, fetchParticipants);
            }

            @Override
            protected void onPostExecute(Envelope<Discussion> result) {
                // A non-null result means either a local hit or a valid server reply. Otherwise
                // the stored response carries the error that the dispatcher reports.
                Discussion discussion = extractDiscussion(result);
                if (discussion != null) {
                    callback.onSuccess(discussion);
                } else {
                    ResultDispatcher.dispatchResult(result.request, callback);
                }
            }
        }.executeOnExecutor(DbExecutors.getDbExecutor());
    }

    /**
     * Blocking call; it does database and possibly network work on the calling thread, so it must
     * not run on the main thread.
     */
    public Discussion getDiscussion(Context context, String discussionId) {
        return resolveDiscussion(context, discussionId, false);
    }

    @Nullable
    public Discussion resolveDiscussion(Context context, String discussionId, boolean fetchParticipants) {
        Envelope<Discussion> result = loadDiscussionResult(context, discussionId, fetchParticipants);
        return extractDiscussion(result);
    }

    @Nullable
    public Discussion extractDiscussion(Envelope<Discussion> result) {
        Discussion discussion = null;

        if (result.payload != null) {
            discussion = result.payload;
        } else if (result.request.hasValidResponse()) {
            discussion = ((QueryDiscussionResponseJson) result.request.responseJson).discussion;
        }

        return discussion;
    }

    /**
     * Looks the discussion up in the cache, then the database, then the server.
     */
    public Envelope<Discussion> loadDiscussionResult(Context context, String discussionId, boolean fetchParticipants) {
        // payload and request are filled separately: payload with the local hit, request only when
        // the server had to be asked.
        Envelope<Discussion> result = new Envelope<>();

        Discussion discussion = DiscussionCache.getInstance().getDiscussion(discussionId);
        // A cached discussion with no members counts as a miss, because participant loading and
        // callers need the member list. The database is then read with members.
        if (discussion == null || CollectionUtils.isEmpty(discussion.members)) {
            discussion = DiscussionDao.getInstance().getDiscussionWithMembers(discussionId);
            if (discussion != null) {
                // Keyed by the id stored on the loaded discussion, not the argument, so the cache
                // key matches what the database returned.
                DiscussionCache.getInstance().putDiscussion(discussion.mDiscussionId, discussion);
            }
        }

        // Set before any server call. If the local copy existed but had no members, the payload
        // stays that copy even when the server returns a fuller one.
        result.payload = discussion;

        // Same emptiness test as above. A local copy without members still triggers a server
        // query, so a discussion whose member list is empty is fetched from the server on every
        // call.
        if (discussion == null || CollectionUtils.isEmpty(discussion.members)) {
            ApiResponse response = DiscussionApi.getInstance().queryDiscussionDetail(context, discussionId);
            result.request = response;
            if (response.hasValidResponse()) {
                discussion = ((QueryDiscussionResponseJson) response.responseJson).discussion;
            }
            if (discussion != null) {
                // Persisted with members so the next lookup is served from the database instead of
                // the network.
                DiscussionDao.getInstance().saveWithMembers(discussion);
            }
        }

        // Participants are resolved only on request and only when there are members to look up.
        // The branch is chosen by isOrgDiscussion: organisation discussions use employee records
        // scoped by mOrgId, others use plain contacts.
        if (fetchParticipants && discussion != null && !CollectionUtils.isEmpty(discussion.members)) {
            List<String> memberIds = discussion.getMemberIds();
            if (discussion.isOrgDiscussion()) {

                // employee sync
                EmployeeManager.getInstance().syncEmployees(context, memberIds, discussion.mOrgId);

                List<Employee> employees = EmployeeDao.getInstance().getEmployeesByIds(memberIds, discussion.mOrgId);
                for (Employee emp : employees) {
                    // Each employee is marked as a participant before being attached.
                    emp.setEmpParticipant();
                }
                discussion.setParticipants(employees);
            } else {

                // user sync
                UserManager.getInstance().fetchMissingUsers(context, memberIds);
                discussion.setParticipants(ContactListStore.getInstance().queryUsersByIds(memberIds));
            }
        }

        return result;
    }

    @Nullable
    public Discussion fetchDiscussionFromServer(Context context, String discussionId) {
        // Blocking single request with no cache or database read or write.
        ApiResponse response = DiscussionApi.getInstance().queryDiscussionDetail(context, discussionId);
        if (response.hasValidResponse()) {
            return ((QueryDiscussionResponseJson) response.responseJson).discussion;
        } else {
            // A failed reply that still has a body sends its status to the global error handler.
            // With no body, null is returned silently.
            if (response.responseJson != null) {
                ErrorHandler.handleError(response.responseJson.status);
            }
        }
        return null;
    }

    /**
     * Creates a discussion from the selected items with the logged-in user as creator. On success
     * it saves the discussion with members, registers a chat session for it and hands it to the
     * callback.
     */
    public void createDiscussion(final Context context, final List<ShowListItem> items, final boolean openChat, final DiscussionInfoCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... aVoid) {
                return runRequest(aVoid);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                handleResult(result);
            }


            // Runs on the worker thread. Database writes and session registration happen here,
            // before the main thread sees the result.
            protected ApiResponse runRequest(Void... params) {
                User self = AtworkApplication.getLoginUser();
                ApiResponse response = DiscussionApi.getInstance().createDiscussion(context, self, items);

                if (response.hasValidResponse()) {
                    Discussion discussion = ((CreateDiscussionResponseJson) response.responseJson).discussion;

                    DiscussionDao.getInstance().saveWithMembers(discussion);
                    // Registers the new discussion as a chat session straight away, so it can be
                    // listed or opened.
                    ChatDataStore.getInstance().enterSession(ChatItemBuilder.fromListItem(SessionType.Discussion, discussion));
                    // Stamps each returned member with the discussion's id. This runs after the
                    // database save, on the in-memory objects the callback receives.
                    for (DiscussionMember member : discussion.members) {
                        member.discussionId = discussion.mDiscussionId;
                    }

                    if (openChat) {

                    }
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (response.hasValidResponse()) {
                    // Reads the discussion from the response again, not from local state; it is
                    // the same object whose members were stamped in runRequest.
                    Discussion discussion = ((CreateDiscussionResponseJson) response.responseJson).discussion;
                    callback.onSuccess(discussion);
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Sends the discussion's editable fields to the server. On success it writes the discussion to
     * the database and patches the cached instance.
     */
    public void updateDiscussion(final Context context, final Discussion discussion, final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... aVoid) {
                return runRequest(aVoid);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            protected ApiResponse runRequest(Void... params) {
                // The request is built from the passed discussion, so callers set the new name,
                // notice and avatar on that object before calling.
                DiscussionUpdateRequest request = DiscussionUpdateRequest.fromDiscussion(discussion);
                ApiResponse response = DiscussionApi.getInstance().updateDiscussionAvatar(context, discussion.mDiscussionId, new Gson().toJson(request));

                if (response.hasValidResponse()) {
                    DiscussionDao.getInstance().insertDiscussion(discussion);
                    // The cached object is updated in place rather than replaced. Only name,
                    // notice and avatar are copied, so members and other cached fields stay as
                    // they were.
                    Discussion discussionInCache = DiscussionCache.getInstance().getDiscussion(discussion.mDiscussionId);
                    if (discussionInCache != null) {
                        discussionInCache.mName = discussion.mName;
                        discussionInCache.mNotice = discussion.mNotice;
                        discussionInCache.mAvatar = discussion.mAvatar;
                    }
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (response.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Delegates to the SDK class with the same simple name; the fully qualified name is needed
     * because this class has that name too.
     */
    public void updateDiscussionSettings(final Context context, String discussionId, DiscussionSettingsRequest request, RequestCallback callback) {
        com.selnotro.atwork.api.sdk.discussion.DiscussionManager.getInstance().updateDiscussionSettings(context, discussionId, request, callback);
    }

    public void queryDiscussionSettings(Context context, String discussionId, UserService.SettingsCallback callback) {
        com.selnotro.atwork.api.sdk.discussion.DiscussionManager.getInstance().queryDiscussionSettings(context, discussionId, callback);
    }

    /**
     * Makes the logged-in user the owner. The request carries only the OWNER operation and no
     * target user.
     */
    public void claimOwner(final Context context, final Discussion discussion, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... aVoid) {
                return runRequest(aVoid);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            protected ApiResponse runRequest(Void... params) {
                OwnerTransferRequest request = new OwnerTransferRequest();
                request.operation = OwnerTransferRequest.OwnerOperation.OWNER;

                ApiResponse response = DiscussionApi.getInstance().updateDiscussionNotice(context, discussion.mDiscussionId, JsonUtil.toJson(request));
                if (response.hasValidResponse()) {
                    // On success the owner is built from the logged-in user's handle info. The
                    // passed discussion is changed in place and the new owner is written to the
                    // database.
                    UserHandleInfo user = AtworkApplication.getLoginUserHandleInfo(context);
                    discussion.mOwner = new DiscussionOwner();
                    discussion.mOwner.setFromUserHandleInfo(user);

                    DiscussionDao.getInstance().updateOwner(discussion.mDiscussionId, discussion.mOwner);
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (response.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Hands the discussion's ownership to the given member.
     */
    public void transferOwner(final Context context, final Discussion discussion, final ShowListItem item, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... aVoid) {
                return runRequest(aVoid);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            // The chosen item is turned into user handle info and becomes the target of the
            // transfer request.
            protected ApiResponse runRequest(Void... params) {
                UserHandleInfo user = ShowListItemUtils.toUserHandleInfo(item);
                OwnerTransferRequest request = new OwnerTransferRequest(user);
                ApiResponse response = DiscussionApi.getInstance().updateDiscussionNotice(context, discussion.mDiscussionId, JsonUtil.toJson(request));
                if (response.hasValidResponse()) {
                    // Overwrites the existing owner object in place, so the discussion must
                    // already have a non-null mOwner. The database owner row is then updated to
                    // match.
                    discussion.mOwner.setFromListItem(item);
                    DiscussionDao.getInstance().updateOwner(discussion.mDiscussionId, discussion.mOwner);
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (response.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Joins the discussion named in a scanned QR code, using the code's pin. Nothing is stored
     * locally here; success is only reported.
     */
    public void joinByQrCode(final Activity activity, final WorkplusQrCodeInfo qrCodeInfo, final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... aVoid) {
                return runRequest(aVoid);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            protected ApiResponse runRequest(Void... params) {
                // The inviting user comes from the code's user and domain ids. The logged-in
                // user's handle info is passed as the second party of the invite.
                User user = new User();
                user.mUserId = qrCodeInfo.userId;
                user.mDomainId = qrCodeInfo.domainId;

                DiscussionMemberRequest request = DiscussionMemberRequest.createInvite(user, AtworkApplication.getLoginUserHandleInfo(activity), qrCodeInfo.pinCode);
                ApiResponse response = DiscussionApi.getInstance().updateDiscussionName(activity, qrCodeInfo.discussionId, new Gson().toJson(request));

                if (response.hasValidResponse()) {

                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (response.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Adds the given users on the server. After a valid reply it stores one member row per user
     * for this discussion.
     */
    public void addMembers(final Context context, final String discussionId, final List<UserHandleInfo> users, final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... aVoid) {
                return runRequest(aVoid);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            protected ApiResponse runRequest(Void... params) {
                DiscussionMemberRequest request = DiscussionMemberRequest.createJoin(users);
                ApiResponse response = DiscussionApi.getInstance().updateDiscussionName(context, discussionId, new Gson().toJson(request));

                if (response.hasValidResponse()) {
                    // toDiscussionMembers builds rows from just discussion id, user id and domain
                    // id. An empty list yields an empty save.
                    DiscussionMemberStore.getInstance().saveMembers(toDiscussionMembers(discussionId, users));
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (response.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Removes one member on the server. On success it deletes that member's local row by the
     * item's id.
     */
    public void removeDiscussionMember(final Context context, final String discussionId, final ShowListItem item, final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... aVoid) {
                return runRequest(aVoid);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            protected ApiResponse runRequest(Void... params) {
                DiscussionMemberRequest request = DiscussionMemberRequest.createKick(item);
                ApiResponse response = DiscussionApi.getInstance().updateDiscussionName(context, discussionId, new Gson().toJson(request));
                if (response.hasValidResponse()) {
                    DiscussionMemberStore.getInstance().deleteMember(discussionId, item.getId());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (response.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * The anonymous AsyncTask holds the caller's context until it finishes; the annotation
     * suppresses the lint warning for that.
     */
    @SuppressLint("StaticFieldLeak")
    public void exitDiscussion(final Context context, final String memberId, final String discussionId, final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... aVoid) {
                return runRequest(aVoid);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            protected ApiResponse runRequest(Void... params) {
                // memberId identifies who leaves, so the method serves any member passed in, not
                // only the current user.
                ApiResponse response = DiscussionApi.getInstance().updateDiscussionMembers(context, discussionId, memberId);
                if (response.hasValidResponse()) {
                    // After leaving, local traces are removed: the chat log (deleted with the
                    // application context, not the passed one), the cache entry and the chat
                    // session. The session is removed with false as its second argument.
                    ChatHelper.deleteChatLog(AtworkApplication.appContext, discussionId);
                    com.selnotro.atwork.cache.DiscussionCache.getInstance().evictDiscussion(discussionId);
                    ChatDataStore.getInstance().removeSession(discussionId, false);
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (response.hasValidResponse()) {
                    callback.success();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Replaces the stored discussions with the given list on the database executor. An empty or
     * null list returns at once, so the existing data is not cleared.
     */
    public void saveDiscussions(final Context context, final List<Discussion> discussions) {
        if (CollectionUtils.isEmpty(discussions)) {
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... aVoid) {
                // Clearing runs before saving, so the clear cannot wipe the rows saved below.
                DiscussionDao.getInstance().clearDiscussions();

                for (Discussion discussion : discussions) {
                    // Each discussion in the new list is dropped from the cache, so a later lookup
                    // reloads it from the database. The Boolean result is not read by anyone.
                    DiscussionCache.getInstance().removeDiscussion(discussion.mDiscussionId);
                }

                return DiscussionDao.getInstance().saveAll(discussions);
            }
        }.executeOnExecutor(DbExecutors.getDbExecutor());

    }

    /**
     * Maps each user to a member row of the given discussion, keeping only user id and domain id;
     * input order is kept.
     */
    public List<DiscussionMember> toDiscussionMembers(String discussionId, List<UserHandleInfo> users) {
        List<DiscussionMember> members = new ArrayList<>();
        for (UserHandleInfo user : users) {
            members.add(new DiscussionMember(discussionId, user.mUserId, user.mDomainId));
        }
        return members;
    }

    /**
     * Builds a discussion session item and opens its chat screen.
     */
    public void openChat(Activity activity, Discussion discussion) {
        openChatDetail(activity, ChatItemBuilder.fromListItem(SessionType.Discussion, discussion));
    }

    public void openChatDetail(Activity activity, ChatItemBuilder chatItemBuilder) {
        // The session is entered before the screen starts, so the chat activity finds it when it
        // opens by identifier.
        ChatDataStore.getInstance().enterSession(chatItemBuilder);
        activity.startActivity(ChatDetailActivity.getIntent(activity, chatItemBuilder.mIdentifier));
        // Called right after startActivity so the slide-in animation applies to that launch.
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Nullable
    public Discussion fetchAndCacheDiscussion(Context context, String discussionId) {
        Discussion discussion = fetchDiscussionFromServer(context, discussionId);
        if (discussion != null) {
            DiscussionDao.getInstance().saveWithMembers(discussion);
        }

        return discussion;
    }

}
