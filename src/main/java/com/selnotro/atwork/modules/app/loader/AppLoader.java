/*
 * Runs app database work through AppDao off the main thread. Each public method builds an
 * AsyncTask, executes it on dbExecutor from BaseDbService, does the DAO call in the background and
 * gives the result to the caller's callback from onPostExecute on the main thread. Every
 * background step is bracketed by MobileDispatcher start and end calls in both the outer and the
 * inner method, so the DAO call sits inside two nested pairs. Removal also clears the app's unread
 * notices before its row is deleted.
 */
package com.selnotro.atwork.modules.app.loader;

import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.AppDao;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;

import java.util.List;

public class AppLoader extends BaseDbService {

    /**
     * Created eagerly when the class loads; the private constructor prevents any other instance
     * from being created.
     */
    private static AppLoader instance = new AppLoader();

    public static AppLoader getInstance() {
        return instance;
    }

    private AppLoader() {

    }

    public interface SaveCallback {
        void onSaveSuccess();
        void onSaveFailure();
    }

    /**
     * A null callback is allowed and the result is then dropped. Otherwise true from
     * AppDao.saveApps calls onSaveSuccess and false calls onSaveFailure.
     */
    public void saveApps(final List<App> apps, final SaveCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = saveAppsInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifySaveResult(result);
            }

            // Runs inside doInBackground, so AppDao.saveApps is called on dbExecutor and not on
            // the main thread.
            protected Boolean saveAppsInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = AppDao.getInstance().saveApps(apps);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            protected void notifySaveResult(Boolean result) {
                if (null == callback) {
                    return;
                }

                if (result) {
                    callback.onSaveSuccess();
                } else {
                    callback.onSaveFailure();
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    public interface GroupAppsCallback {
        void onLoaded(String category, List<App> apps);
    }

    /**
     * Returns every app for orgId from queryAppsByOrg and always reports an empty string as the
     * category. The callback is invoked without a null check, so it must be non-null.
     */
    public void loadApps(final String orgId, final GroupAppsCallback callback) {
        new AsyncTask<Void, Void, List<App>>() {

            @Override
            protected List<App> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<App> result = loadInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(List<App> result) {
                deliverResult(result);
            }

            protected List<App> loadInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<App> result = AppDao.getInstance().queryAppsByOrg(orgId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            protected void deliverResult(List<App> apps) {
                callback.onLoaded("", apps);
            }
        }.executeOnExecutor(dbExecutor);
    }

    public interface RemoveCallback {
        void onRemoveSuccess();
        void onRemoveFailure();
    }

    /**
     * Same null-callback rule as saveApps: a null callback drops the result, true calls
     * onRemoveSuccess and false calls onRemoveFailure.
     */
    public void removeApp(final String appId, final RemoveCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = removeInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyRemoveResult(result);
            }

            protected Boolean removeInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // The unread notices for appId are cleared first and are not restored if deleteApp
                // then returns false.
                UnreadNoticeCache.getInstance().removeFromAll(appId);
                Boolean result = AppDao.getInstance().deleteApp(appId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            protected void notifyRemoveResult(Boolean result) {
                if (null == callback) {
                    return;
                }

                if (result) {
                    callback.onRemoveSuccess();
                } else {
                    callback.onRemoveFailure();
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * groupName is only passed back as the category. The query is searchApps(orgId), so the list
     * depends only on orgId, and the callback must be non-null.
     */
    public void loadAppsByGroup(final String groupName, final String orgId, final GroupAppsCallback callback) {
        new AsyncTask<Void, Void, List<App>>() {

            @Override
            protected List<App> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<App> result = loadInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(List<App> result) {
                deliverResult(result);
            }

            protected List<App> loadInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<App> result = AppDao.getInstance().searchApps(orgId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            protected void deliverResult(List<App> apps) {
                callback.onLoaded(groupName, apps);
            }
        }.executeOnExecutor(dbExecutor);
    }

    public interface DefaultAppCallback {
        void onLoaded(App app);
    }

    /**
     * Loads the record that AppDao.queryNativeEmailApp returns and passes it to the callback
     * unchanged, whatever it is.
     */
    public void loadDefaultApp(final DefaultAppCallback callback) {
        new AsyncTask<Void, Void, App>() {

            @Override
            protected App doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                App result = loadInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(App result) {
                deliverResult(result);
            }

            protected App loadInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                App result = AppDao.getInstance().queryNativeEmailApp();
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            protected void deliverResult(App app) {
                // AsyncTask's own onPostExecute is called before the callback is invoked.
                super.onPostExecute(app);
                callback.onLoaded(app);
            }
        }.executeOnExecutor(dbExecutor);
    }
}
