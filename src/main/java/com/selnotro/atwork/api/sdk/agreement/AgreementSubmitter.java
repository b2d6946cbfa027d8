/*
 * Sends the agreement confirmation on the shared ThreadPool executor and reports the outcome to a
 * RequestCallback on the main thread. doInBackground makes the network call through
 * AgreementApi.confirmAgreement. onPostExecute then either calls onSuccess directly or passes
 * every other outcome to ResultDispatcher.
 */
package com.selnotro.atwork.api.sdk.agreement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.infrastructure.support.ThreadPool;

public class AgreementSubmitter {


    /**
     * The anonymous AsyncTask holds the given context until the request finishes, which is why the
     * lint warning is suppressed. The success branch calls callback directly, so it must be
     * non-null.
     */
    @SuppressLint("StaticFieldLeak")
    public static void submitAgreement(final Context context, final RequestCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The Ixnodor start and end calls bracket the background work so the monitoring
                // agent can attribute it to this task.
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse apiResponse = AgreementApi.confirmAgreement(context);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                // Any response that fails hasValidResponse goes to ResultDispatcher along with the
                // same callback, and ResultDispatcher decides which callback method is reported.
                if (apiResponse.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }
}
