/*
 * Runs the AuthApi calls on background threads and reports the results to callbacks on the main
 * thread. Each public method builds a one-off AsyncTask and starts it on
 * AsyncTask.THREAD_POOL_EXECUTOR. doInBackground wraps requestInBackground, which makes the
 * waiting AuthApi call. onPostExecute then passes the ApiResponse to onResult, which either calls
 * the typed success method or hands the response to ResultDispatcher for the callback's failure
 * handling. The application context kept at construction serves the requests, except in
 * authenticate, which uses the context it is given.
 */
package com.selnotro.atwork.api.sdk.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.auth.model.AuthResponseJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionListResponseJson;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;

/**
 * 使用 AsyncTask 调用服务器的封装类
 */
public class AuthTasks {
    private static final String TAG = AuthTasks.class.getSimpleName();

    /**
     * Holds the application context, not the caller's, and is set once in the constructor.
     */
    private Context context;

    /**
     * Success is reported through onAuthenticated, while other outcomes go through the
     * BaseApiCallback path via ResultDispatcher.
     */
    public interface AuthStatusCallback extends BaseApiCallback {
        void onAuthenticated(boolean authenticated);
    }

    /**
     * onLoginSuccess carries no data; by the time it runs, the login response has already been
     * persisted.
     */
    public interface LoginCallback extends BaseApiCallback {
        void onLoginSuccess();
    }

    public AuthTasks(Context context) {
        // Only the application context is kept, so the tasks started by login and the fetch
        // methods do not hold the context passed in here.
        this.context = context.getApplicationContext();
    }

    /**
     * Silences the lint warning for the anonymous AsyncTask in this method, which keeps a
     * reference to this AuthTasks and to the callback.
     */
    @SuppressLint("StaticFieldLeak")
    public void login(final LoginEndpointPostJson postJson, final LoginCallback callback) {
        AsyncTask<String, Void, ApiResponse> task = new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                // Start and end markers for the Ixnodor monitoring agent wrap the background
                // work. Each Start is paired with an End carrying the same labels.
                MobileDispatcher.IxnodorThreadStart();
                // requestInBackground opens its own Start/End pair, so the markers nest two deep
                // around the network call.
                ApiResponse apiResponse = requestInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                // onPostExecute runs on the main thread, so both the persist step and the callback
                // run there.
                onResult(result);
            }

            // params is always empty, since executeOnExecutor is called with no arguments; the
            // request uses the captured postJson instead.
            protected ApiResponse requestInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = AuthApi.loginEndpoint(context, postJson);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            protected void onResult(ApiResponse apiResponse) {
                LoginEndpointResponseJSON responseJSON = (LoginEndpointResponseJSON)apiResponse.responseJson;
                // A login counts as successful only if a typed response exists, its token is
                // non-null and isValid agrees. Anything else, including a reply that AuthApi did
                // not parse, goes to ResultDispatcher.
                if(responseJSON != null && responseJSON.token != null && responseJSON.isValid()) {
                    // Persisting comes before onLoginSuccess, so the callback runs after the
                    // stored login data is in place.
                    responseJSON.persist(context);
                    callback.onLoginSuccess();
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        };

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public void authenticate(final Context context, final String uuid, final AuthStatusCallback callback) {
        AsyncTask<String, Void, ApiResponse> task = new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = requestInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected ApiResponse requestInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = AuthApi.authenticate(context, uuid);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            protected void onResult(ApiResponse apiResponse) {
                // The cast below relies on AuthApi.authenticate having attached an
                // AuthResponseJson.
                if (apiResponse.hasValidResponse()) {
                    AuthResponseJson responseJson = (AuthResponseJson) apiResponse.responseJson;
                    // An authenticated value of false is still a success path: it reaches
                    // onAuthenticated, not the failure handling.
                    callback.onAuthenticated(responseJson.authenticated);
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void fetchDiscussions(final ApiCallback<List<Discussion>> callback) {
        AsyncTask<String, Void, ApiResponse> task = new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = requestInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected ApiResponse requestInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = AuthApi.fetchDiscussions(context);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            protected void onResult(ApiResponse apiResponse) {
                if(apiResponse.hasValidResponse()) {
                    DiscussionListResponseJson responseJSON = (DiscussionListResponseJson) apiResponse.responseJson;
                    // Only the discussions list is passed on, and the rest of
                    // DiscussionListResponseJson is dropped.
                    callback.onSuccess(responseJSON.discussions);
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void fetchContacts(final ApiCallback<ContactSyncResponse> callback) {
        AsyncTask<String, Void, ApiResponse> task = new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = requestInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected ApiResponse requestInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = AuthApi.fetchContacts(context);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            protected void onResult(ApiResponse apiResponse) {
                if(apiResponse.hasValidResponse()) {
                    ContactSyncResponse responseJSON = (ContactSyncResponse) apiResponse.responseJson;
                    // The whole ContactSyncResponse is passed on, unlike fetchDiscussions, which
                    // unwraps its list.
                    callback.onSuccess(responseJSON);
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
