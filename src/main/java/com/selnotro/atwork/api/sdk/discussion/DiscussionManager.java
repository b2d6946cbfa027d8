/*
 * Runs discussion requests off the main thread and reports the results through callbacks. Each
 * public method starts an anonymous AsyncTask on ThreadPool's executor. Its doInBackground calls
 * doRequest, which performs the blocking HTTP call either directly or through DiscussionApi.
 * onPostExecute then passes the ApiResponse to handleResult on the main thread, which decodes it
 * and invokes the callback. MobileDispatcher thread start and end calls wrap both doInBackground
 * and doRequest, so the two pairs nest one inside the other. The manager is a singleton with no
 * instance fields, and every call creates its own task.
 */
package com.selnotro.atwork.api.sdk.discussion;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionListResponse;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.api.sdk.user.UserService;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * 讨论组相关业务管理
 */
public class DiscussionManager {

    private static final String TAG = DiscussionManager.class.getName();

    /**
     * Eager singleton with no instance fields; getInstance always returns this object.
     */
    private static DiscussionManager sInstance = new DiscussionManager();

    private DiscussionManager() {
    }

    public static DiscussionManager getInstance() {
        return sInstance;
    }

    public interface SuccessCallback extends BaseApiCallback {
        void success();
    }
    public interface DiscussionInfoCallback extends BaseApiCallback {
        void onDiscussionInfo(Discussion discussion);
    }
    /**
     * Unlike the neighbouring callbacks, DiscussionListCallback does not extend BaseApiCallback.
     */
    public interface DiscussionListCallback {
        void onDiscussionList(List<Discussion> discussionList);
    }
    public interface DiscussionGetCallback extends BaseApiCallback {
        void onDiscussionLoaded(@NonNull Discussion discussion);
    }

    /**
     * 获取当前用户讨论组列表
     *
     * @param readState
     *            read: 已读讨论组列表 unread: 未读讨论组列表 all: 所有讨论组列表
     * @param callback
     *            回调
     */
    public void queryDiscussionList(final Context context, final String readState, final String userId, final DiscussionManager.QueryListCallback callback) {
        // executeOnExecutor hands the task to ThreadPool's executor instead of AsyncTask's default
        // serial queue.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = doRequest(params);

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            protected ApiResponse doRequest(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // Uses the login token's accessToken, unlike DiscussionApi, which calls
                // getAccessToken. The placeholders are filled as domain id, user id, then token.
                String url = String.format(ApiConfig.getInstance().getQueryDiscussionListUrl(),
                        AccountManager.getInstance().getLoginUserDomainId(context), userId, AccountManager.getInstance().getLoginToken(context).accessToken);

                // 按阅读状态追加过滤条件, 其他取值不过滤
                if ("read".equalsIgnoreCase(readState)) {
                    // The filter value is appended directly, so the URL template must end exactly
                    // where that value belongs.
                    url = url + "READ";
                } else if ("unread".equalsIgnoreCase(readState)) {
                    // "unread" covers both RECEIVED and UNRECEIVED. Since equalsIgnoreCase handles
                    // null, a null readState, "all" or any other value leaves the URL unfiltered.
                    url = url + "RECEIVED,UNRECEIVED";
                }

                ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            protected void handleResult(ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    // Parsed with Gson on the main thread. The callback fires only for a
                    // successful request whose status is 0, so a failed request or a non-zero
                    // status produces no callback at all. The callback must be non-null whenever a
                    // list does arrive.
                    DiscussionListResponse discussionListResponse = new Gson().fromJson(apiResponse.result, DiscussionListResponse.class);
                    if (discussionListResponse != null && discussionListResponse.status == 0) {
                        callback.success(discussionListResponse.resultJsonList);
                    }
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * QueryListCallback receives the server's DiscussionItem list rather than Discussion models,
     * and it has only a success path.
     */
    public interface QueryListCallback {
        void success(List<DiscussionListResponse.DiscussionItem> result);
    }

    /**
     * 讨论组权限设置
     */
    public void updateDiscussionSettings(final Context context, final String discussionId,
                                         final DiscussionSettingsRequest discussionSettingsRequest,
                                         final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = doRequest(params);

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            protected ApiResponse doRequest(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // The settings object is turned into the JSON body that updateDiscussionPermission
                // posts.
                ApiResponse apiResponse = DiscussionApi.getInstance()
                        .updateDiscussionPermission(context, discussionId, JsonUtil.toJson(discussionSettingsRequest));
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            protected void handleResult(ApiResponse apiResponse) {
                // A null callback is allowed: the request still runs and its result is dropped.
                // Success is judged by hasValidResponse, not isSuccess, and otherwise onError
                // receives the ApiResponse's statusCode and error.
                if (callback != null) {
                    if (apiResponse.hasValidResponse()) {
                        callback.onSuccess();
                    } else {
                        callback.onError(apiResponse.statusCode, apiResponse.error);
                    }
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * 查询讨论组设置状态
     */
    public void queryDiscussionSettings(final Context context, final String discussionId,
                                        final UserService.SettingsCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = doRequest(params);

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            protected ApiResponse doRequest(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // fetchDiscussionSettings attaches a BasicResponseJSON, but handleResult ignores
                // it and decodes the raw result again.
                ApiResponse apiResponse = DiscussionApi.getInstance().fetchDiscussionSettings(context, discussionId);

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            protected void handleResult(ApiResponse apiResponse) {
                if (callback != null) {
                    if (apiResponse.hasValidResponse()) {
                        // The settings are read into the same type used for updates, so reading
                        // and writing share one JSON shape. An invalid response hands on null.
                        String result = ResponseBodyReader.readResult(apiResponse.result);
                        // If readResult yields null or an empty string, Gson returns null, so
                        // onSettingsLoaded also receives null, just as it does for an invalid
                        // response.
                        DiscussionSettingsRequest request = new Gson().fromJson(result, DiscussionSettingsRequest.class);
                        callback.onSettingsLoaded(request);
                    } else {
                        callback.onSettingsLoaded(null);
                    }
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

}
