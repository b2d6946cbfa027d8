/*
 * Runs app install/remove, existence-check and status-code requests through AppService on the
 * shared ThreadPool executor, then hands each result to a small callback on the main thread. Each
 * method starts its own AsyncTask, brackets the AppService call with the Ixnodor start and end
 * markers, and returns at once. Results therefore arrive only through the callbacks. No order is
 * enforced between calls.
 */
package com.selnotro.atwork.api.sdk.app;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.infrastructure.support.ThreadPool;

import java.util.List;

public class AppInstallManager {

    private ApiConfig config = ApiConfig.getInstance();
    private Context context;

    /**
     * Keeps the application context rather than the one passed in, so a manager that is held for a
     * long time does not pin an Activity.
     */
    public AppInstallManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 安装 APP
     *
     * @param tenantId 安装到哪个租户
     */
    public void installOrRemoveApps(final Context context, final String tenantId, final List<String> appIds, final boolean showFailMsg, final InstallCallback cb) {

        // An empty list is rejected at once on the caller's thread with code -2000, and no request
        // is made. appIds must be non-null, because a null list fails here before onError can be
        // reached.
        if (appIds.isEmpty()) {

            cb.onError(-2000, "app list is empty");

        } else {

            new AsyncTask<Void, Void, InstallOrRemoveAppResponseJson>() {

                @Override
                protected InstallOrRemoveAppResponseJson doInBackground(Void... params) {

                    MobileDispatcher.IxnodorThreadStart();
                    // Uses the context passed to this method, not the stored application context.
                    InstallOrRemoveAppResponseJson response = AppService.getInstance().installOrRemoveApps(context, tenantId, appIds, showFailMsg);
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return response;
                }

                @Override
                protected void onPostExecute(InstallOrRemoveAppResponseJson subResponse) {

                    // Status 0 is the only success. A null response maps to code -1, and any other
                    // status is passed through unchanged; for example, status 5 gives onError(5,
                    // "install or remove apps failed").
                    if (subResponse != null && subResponse.status == 0) {

                        cb.onInstalled(subResponse);
                    } else {

                        cb.onError(subResponse == null ? -1 : subResponse.status, "install or remove apps failed");
                    }
                }
            }.executeOnExecutor(ThreadPool.getExecutor());
        }
    }

    /**
     * The request runs even when cb is null; the null check in onPostExecute only skips delivery.
     */
    public void checkAppExists(final String baseUrl, final String appId, final BooleanCallback cb) {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                MobileDispatcher.IxnodorThreadStart();
                Boolean exist = AppService.getInstance().checkAppExists(baseUrl, appId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return exist;
            }

            @Override
            protected void onPostExecute(Boolean exist) {

                if (cb != null) {
                    cb.onResult(exist);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Follows the same pattern as checkAppExists, delivering the status code from AppService to an
     * IntCallback. Again, a null cb only suppresses delivery.
     */
    public void fetchAppStatusCode(final String baseUrl, final String appId, final IntCallback cb){

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {

                MobileDispatcher.IxnodorThreadStart();
                Integer statusCode = AppService.getInstance().fetchAppStatusCode(baseUrl, appId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return statusCode;
            }

            @Override
            protected void onPostExecute(final Integer statusCode) {

                if(null != cb) {
                    cb.onCode(statusCode);
                }
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Receives the answer from checkAppExists on the main thread.
     */
    public interface BooleanCallback {
        void onResult(boolean exist);
    }

    /**
     * Adds a success method carrying the parsed response. Failures use BaseApiCallback's onError, as
     * in the empty-list case.
     */
    public interface InstallCallback extends BaseApiCallback {
        void onInstalled(InstallOrRemoveAppResponseJson appList);
    }

    /**
     * Receives the code from fetchAppStatusCode on the main thread.
     */
    public interface IntCallback {
        void onCode(int code);
    }

}
