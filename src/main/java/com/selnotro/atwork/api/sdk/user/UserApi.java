/*
 * Wraps blocking UserService requests for loading users, changing a password and reading or
 * changing chat settings in AsyncTasks run on ThreadPool's executor. The network call happens in
 * doInBackground and the callback is called from onPostExecute. Every background step is bracketed
 * by MobileDispatcher.IxnodorThreadStart and IxnodorThreadEnd. All load overloads only choose
 * which UserService query to run and hand it to loadUser, which turns the ApiResponse into
 * onSuccess(User), an error code, or a ResultDispatcher dispatch. The only state is the static
 * singleton.
 */
package com.selnotro.atwork.api.sdk.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.user.model.UserSettingsResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.ThreadPool;

import java.util.List;

/**
 * User requests run off the main thread on ThreadPool; callbacks run on the main thread, errors go
 * through ResultDispatcher.
 */
public class UserApi {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final UserApi sInstance = new UserApi();

    public interface UserCallback extends BaseApiCallback {
        void onSuccess(@NonNull User user);
    }

    /** Receives a list (users, or user tokens for a visibility check). */
    public interface UserListCallback {
        /**
         * The list is raw, so the element type depends on the call that fills it.
         */
        void onUsersLoaded(List users);
    }

    /** Receives the loaded user as result[0]. */
    public interface UserErrorCallback extends BaseApiCallback {
        /**
         * Varargs, so the load overload that takes this callback passes the loaded user as the
         * only element.
         */
        void onSuccess(Object... result);
    }

    public interface UserResultCallback extends BaseApiCallback {
        void success();
    }

    private UserApi() {
    }

    public static UserApi getInstance() {
        return sInstance;
    }

    /** Reloads the login user from the server. */
    public void load(final Context context, final UserCallback callback) {
        // The query is wrapped in a Request so that loadUser runs it on the background thread and
        // applies the same result handling to every load.
        loadUser(callback, new Request() {
            @Override
            public ApiResponse run() {
                return UserService.getInstance().queryCurrentUser(context);
            }
        });
    }

    public void load(final Context context, final String userId, final String domainId, final UserErrorCallback callback) {
        // Adapts the UserErrorCallback to a UserCallback so loadUser can serve it, forwarding both
        // success and error unchanged. queryMore and skip are passed as null, so neither is
        // appended to the URL.
        loadUser(new UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                callback.onSuccess(user);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        }, new Request() {
            @Override
            public ApiResponse run() {
                return UserService.getInstance().queryUser(context, userId, domainId, null, null);
            }
        });
    }

    public void load(final Context context, final String userId, final String domainId, final UserService.UserInfoCallback callback) {
        // UserInfoCallback extends UserCallback, so this call resolves to the six-argument
        // overload with both flags null.
        load(context, userId, domainId, null, null, callback);
    }

    /** queryMore and isSkip are sent to the server only when not null. */
    public void load(final Context context, final String userId, final String domainId, final Boolean queryMore, final Boolean isSkip, final UserCallback callback) {
        loadUser(callback, new Request() {
            @Override
            public ApiResponse run() {
                return UserService.getInstance().queryUser(context, userId, domainId, queryMore, isSkip);
            }
        });
    }

    /** onSuccess gets the ModifyPasswordResponse carrying the new token. */
    @SuppressLint("StaticFieldLeak")
    public void modifyPassword(final Context context, final String username, final String oldPassword, final String newPassword, final ApiCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = UserService.getInstance().modifyPassword(context, username, oldPassword, newPassword);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // The cast relies on UserService.modifyPassword having parsed the body as a
                // ModifyPasswordResponse; it is only reached when hasValidResponse is true.
                if (response.hasValidResponse()) {
                    callback.onSuccess((ModifyPasswordResponse) response.responseJson);
                } else {
                    // Any response that is not valid is left to ResultDispatcher, which decides
                    // what the callback receives.
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /** The settings of the login user's chat with the user. */
    @SuppressLint("StaticFieldLeak")
    public void queryUserSettings(final Context context, final String userId, final String domainId, final ApiCallback<UserSettingsResponse> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = UserService.getInstance().queryUserSettings(context, userId, domainId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // UserService parses the settings reply only as BasicResponseJSON, so the typed
                // settings are read here from the raw result with ResponseBodyReader and Gson.
                UserSettingsResponse settings = null;
                if (response.hasValidResponse()) {
                    settings = new Gson().fromJson(ResponseBodyReader.readResult(response.result), UserSettingsResponse.class);
                }
                // If parsing yields null, the response goes to ResultDispatcher even though
                // hasValidResponse was true.
                if (settings != null) {
                    callback.onSuccess(settings);
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /** A null flag is left unchanged. */
    @SuppressLint("StaticFieldLeak")
    public void updateUserSettings(final Context context, final String userId, final String domainId, final Boolean weixinSyncEnabled, final Boolean notifyEnabled, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // Null flags are passed through, and Gson leaves null fields out of the body by
                // default, so those settings are not sent.
                ApiResponse response = UserService.getInstance().updateUserSettings(context, userId, domainId, weixinSyncEnabled, notifyEnabled);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.hasValidResponse()) {
                    // Only success is reported; the reply body is not read.
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * The blocking call that loadUser runs inside doInBackground; it must not touch the UI.
     */
    private interface Request {
        ApiResponse run();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadUser(final UserCallback callback, final Request request) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The start and end calls stay on the worker thread around request.run; the end
                // call is given the class and method name of the task step.
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = request.run();
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // The cast assumes every Request passed in returns a QueryUserResponseJson. That
                // holds for every load overload here, because all of them call queryCurrentUser or
                // queryUser, and both parse to that class.
                User user = response.hasValidResponse() ? ((QueryUserResponseJson) response.responseJson).user : null;
                if (user != null) {
                    callback.onSuccess(user);
                } else if (response.hasValidResponse()) {
                    // A valid response without a user is reported directly as error code -3 with a
                    // null message, bypassing ResultDispatcher.
                    callback.onError(-3, null);
                } else {
                    // Failed or unparsed responses are left to ResultDispatcher to report to the
                    // callback.
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }
}
