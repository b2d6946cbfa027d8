/*
 * Runs the applying-organizations check off the main thread and reports the result through a
 * callback. checkApplying starts an AsyncTask on ThreadPool's executor, and its background step
 * calls OrganizationApi.fetchApplyingCheck. onPostExecute then either passes the parsed
 * applyingOrgs list to onSuccess or hands the response to ResultDispatcher, which turns it into
 * onError. The class holds no state, so its single eager instance can be shared.
 */
package com.selnotro.atwork.api.sdk.organization;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.Employee;

import java.util.List;

public class OrgApplyingCheckApi {

    private static final String TAG = OrgApplyingCheckApi.class.getSimpleName();
    private static OrgApplyingCheckApi instance = new OrgApplyingCheckApi();
    private OrgApplyingCheckApi() { }
    public static OrgApplyingCheckApi getInstance() {
        return instance;
    }

    public interface ApplyingCheckCallback extends BaseApiCallback {
        void onSuccess(List<OrgApplyingCheckResponseJson.OrgApplyingItem> list);
    }

    public interface EmployeeListCallback extends BaseApiCallback {
        void onSuccess(List<Employee> list);
    }

    public interface EmployeesTreeCallback extends BaseApiCallback {
        void onSuccess(List<EmployeesTreeResponseJson.DepartmentNode> list);
    }

    public void checkApplying(final Context context, final ApplyingCheckCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // MobileDispatcher start and end calls bracket the work both here and in
                // loadInBackground, so each load produces two nested pairs.
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = loadInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            protected ApiResponse loadInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = OrganizationApi.getInstance().fetchApplyingCheck(context);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse data) {
                handleResult(data);
            }

            // Runs on the main thread, as onPostExecute does, so both callback paths reach the
            // caller there. response is used without a null check, and the cast depends on
            // fetchApplyingCheck having set an OrgApplyingCheckResponseJson whenever
            // hasValidResponse is true.
            protected void handleResult(ApiResponse response) {
                if(response.hasValidResponse()) {
                    OrgApplyingCheckResponseJson json = (OrgApplyingCheckResponseJson)response.responseJson;

                    callback.onSuccess(json.applyingOrgs);

                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }

            }


        }.executeOnExecutor(ThreadPool.getExecutor());

    }

}
