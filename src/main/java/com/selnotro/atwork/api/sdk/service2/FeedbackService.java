/*
 * Sends user feedback to the server as a JSON POST from an AsyncTask on the shared thread pool.
 * sendFeedback builds its payload with FeedbackRequest, posts it to a URL carrying the device id,
 * and reports to a SendCallback on the main thread. sendFeedbackWithTenant posts a
 * TenantFeedbackRequest to the tenant feedback URL and reports to no caller. Both wrap their
 * background work in MobileDispatcher.IxnodorThreadStart and IxnodorThreadEnd calls.
 */
package com.selnotro.atwork.api.sdk.service2;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.api.sdk.service.model.FeedbackRequest;
import com.selnotro.atwork.api.sdk.service.model.TenantFeedbackRequest;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.Gson;

public class FeedbackService {
    private static final String TAG = FeedbackService.class.getSimpleName();

    /**
     * onSuccess fires only after a fully successful send; every other outcome is passed to
     * ResultDispatcher.dispatchResult together with this callback.
     */
    public interface SendCallback extends BaseApiCallback {
        void onSuccess();
    }

    public static void sendFeedback(final Context context, final String feedback, final String productVersion, final SendCallback callback) {
        String deviceId = AccountManager.getInstance().getDeviceId(context);
        // The device id is resolved on the calling thread and substituted into the feedback URL
        // template before the task starts.
        final String url = String.format(ApiConfig.getInstance().getFeedbackUrl(), new Object[]{deviceId});
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                // The login user is looked up on the background thread, and its user name fills
                // the payload's name field.
                String myName = AccountManager.getInstance().getLoginUser(context).mUsername;
                String request = new Gson().toJson(FeedbackRequest.create(feedback, productVersion, myName));


                ApiResponse response = HttpClient.getInstance().postHttp(url, request);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResponse(response);
            }

            protected void handleResponse(ApiResponse apiResponse) {
                BasicResponseJSON basicResponse;
                // Success needs both a successful HTTP response and a parsed body whose status is
                // 0. For example, an HTTP success whose body has status 1, or whose body parses to
                // null, is dispatched as an error.
                if (apiResponse.isSuccess()) {
                    basicResponse = NetGsonHelper.fromJson(apiResponse.result, BasicResponseJSON.class);
                    if (basicResponse == null || basicResponse.status != 0) {
                        ResultDispatcher.dispatchResult(apiResponse, callback);
                    } else {
                        callback.onSuccess();
                    }
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public static void sendFeedbackWithTenant(Context context, String feedback, String productVersion, String deviceId) {
        // The payload is built on the calling thread; the task only serializes and posts it. With
        // no onPostExecute, the response goes to no caller.
        final TenantFeedbackRequest feedbackRequest = TenantFeedbackRequest.create(feedback, productVersion, deviceId);
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                String request = new Gson().toJson(feedbackRequest);
                ApiResponse response = HttpClient.getInstance().postHttp(ApiConfig.getInstance().getTenantFeedbackUrl(), request);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
