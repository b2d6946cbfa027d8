/*
 * Runs an employee submit off the main thread. An AsyncTask calls EmployeeApi.submitEmployee on
 * the ThreadPool executor. Back on the main thread, it calls onSuccess on the listener or hands
 * the response to ResultDispatcher. Nothing is returned, so the listener is the only output.
 */
package com.selnotro.atwork.api.sdk.Employee;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.Employee;

public class EmployeeFetcher {

    private static final String TAG = EmployeeFetcher.class.getSimpleName();

    private static EmployeeFetcher instance = new EmployeeFetcher();

    private EmployeeFetcher() {
    }

    public static EmployeeFetcher getInstance() {
        return instance;
    }

    /**
     * The json string is posted as is; context, orgCode and employeeId only fill the target URL.
     * Each call builds its own task.
     */
    public void fetchEmployee(final Context context, final String orgCode, final String employeeId, final String json, final EmployeeFetchListener listener) {
        new AsyncTask<Void, Integer, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // A MobileDispatcher start/end pair brackets the background work, and fetchResult
                // wraps the API call in the same pair again.
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse result = fetchResult(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                // onPostExecute runs on the main thread, so listener callbacks arrive there.
                handleResult(result);
            }

            protected ApiResponse fetchResult(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse result = EmployeeApi.getInstance().submitEmployee(context, orgCode, employeeId, json);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            protected void handleResult(ApiResponse result) {
                // Only a result that passes hasValidResponse leads to onSuccess; every other
                // result goes, with the listener, to ResultDispatcher.
                if (result.hasValidResponse()) {
                    listener.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(result, listener);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Callback that delivers one non-null Employee on top of the shared BaseApiCallback methods.
     */
    public interface EmployeeResultListener extends BaseApiCallback {

        void onResult(@NonNull Employee employee);
    }

    public interface EmployeeFetchListener extends BaseApiCallback {

        void onSuccess();
    }
}
