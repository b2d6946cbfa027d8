/*
 * Loads the apps a user may access from the local database on a background thread, then installs
 * them in the app manager and tells in-app listeners to refresh. A local result is applied first,
 * and a server refresh can optionally follow. A second refresh broadcast is sent only if that
 * refresh reports changes. Refresh notices go out as local broadcasts, with a separate lighter
 * action for partial refreshes.
 */
package com.selnotro.atwork.modules.app.helper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.velbevan.db.service.dao.AppDao;
import com.selnotro.atwork.helper.AppManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.List;

public class AppSyncHelper {

    @SuppressLint("StaticFieldLeak")
    public static void syncApps() {
        // This loads only from the local store for the current org and never triggers a server
        // refresh.
        loadAppsAsync(OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext), false);
    }

    @SuppressLint("StaticFieldLeak")
    public static void loadAppsAsync(final String userDomain, final boolean needSyncWithServer) {
        // The query runs on the shared thread pool executor rather than AsyncTask's default serial
        // executor. onPostExecute then applies the result on the main thread.
        new AsyncTask<Void, Void, List<App>>() {
            @Override
            protected List<App> doInBackground(Void... params) {
                // Thread start/end markers for the Ixnodor monitoring agent
                MobileDispatcher.IxnodorThreadStart();
                List<App> appList = loadAccessApps(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return appList;
            }

            @Override
            protected void onPostExecute(List<App> appList) {
                handleAppList(appList);
            }

            protected List<App> loadAccessApps(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // The list is read for the domain passed in, which may differ from the org that
                // syncAppsWithServer later uses.
                List<App> appList = AppDao.getInstance().queryAccessApps(userDomain);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return appList;
            }

            protected void handleAppList(List<App> appList) {
                // The local list is set and announced before any server call, so screens can show
                // stored apps while the server refresh is still in progress.
                AppManager.getInstance().setAppList(appList);
                sendAppRefreshBroadcast();
                if (needSyncWithServer) {
                    syncAppsWithServer();
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    private static void syncAppsWithServer() {
        // The org code is read fresh here rather than taken from the caller's domain.
        AppManager.getInstance().getInstaller().refreshApps(OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext), null, new AppManager.OnAppUpdateCallback() {
            @Override
            public void onAppUpdated(boolean needRefresh) {
                // A second refresh broadcast is sent only when the server reports a change, so an
                // unchanged result does not cause a redraw.
                if (needRefresh) {
                    sendAppRefreshBroadcast();
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                // Only the error code reaches the handler; the message is not used.
                ErrorHandler.handleError(code);
            }
        });
    }

    public static void sendAppRefreshBroadcast() {
        // Receivers must register for this exact action string with the local broadcast manager,
        // because the intent does not leave the app process.
        Intent intent = new Intent("action_refresh_app");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void sendAppLightRefreshBroadcast() {
        Intent intent = new Intent("action_refresh_app_lightly");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }
}
