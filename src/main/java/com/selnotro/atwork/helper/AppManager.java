/*
 * Keeps the organization's app list in memory, loads it from the server, and reconciles it with
 * installs, removals and updates reported by the server. A process-wide singleton holds a
 * CopyOnWriteArrayList of apps, and setAppList mirrors that list into AppCache. Single-app lookups
 * go from AppCache to AppDao to AppService, and each level found is copied back to the levels
 * before it. Background work runs in AsyncTasks, and onPostExecute delivers results to callbacks
 * on the main thread; failures go to ResultDispatcher. The inner AppInstaller sends the current
 * apps to the server for an update check, applies the changes to AppDao and chat state, then
 * rebuilds the shared list and its shortcut items.
 */
package com.selnotro.atwork.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.cache.AppCache;
import com.velbevan.db.service.dao.AppDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.app.AppService;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.AppListResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.CheckAppUpdateResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.QueryAppResponse;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.manager.model.Envelope;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.enums.AppType;
import com.selnotro.atwork.infrastructure.utils.AppConverter;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.messaging.AppChatHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.common.notice.NoticeRequest;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.modules.main.home.NoticeKeys;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppManager {

	private static final String TAG = AppManager.class.getSimpleName();
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static AppManager instance = new AppManager();
	/**
	 * Readers iterate a snapshot while background tasks replace the contents. getAppList hands out
	 * this live list, not a copy.
	 */
	private CopyOnWriteArrayList<App> appList = new CopyOnWriteArrayList<>();

	/**
	 * An inner, non-static instance, so its tasks can read getAppList and write back through this
	 * manager's setAppList and saveAppInfos.
	 */
	private AppInstaller installer = new AppInstaller();

	private AppManager() {

	}

	public static AppManager getInstance() {
		return instance;
	}

	public AppInstaller getInstaller() {
		return this.installer;
	}

	public void setAppList(List<App> appList) {
		// clear() runs before addAll, so passing the list returned by getAppList would empty it
		// first and leave no apps. updateAppList passes a separate list.
		clear();
		this.appList.addAll(appList);

		// Mirrors the new apps into AppCache, the first place queryAppWithResponse looks for an
		// app by id.
		AppCache.getInstance().putApps(appList);
	}

	public List<App> getAppList() {
		return this.appList;
	}

	public void clear() {
		this.appList.clear();
	}

	public void removeApp(App app) {
		this.appList.remove(app);
	}

	/**
	 * Groups the held apps' list items into a TreeMap keyed by groupOrder, so groups iterate in
	 * ascending order, and sorts each group by mSortOrder. Apps without an appListItem are
	 * skipped, and an empty list gives an empty map. Example: items (group 2, sort 5), (group 1,
	 * sort 0) and (group 2, sort 1) give {1: [sort 0], 2: [sort 1, sort 5]}.
	 */
	@NonNull
	public TreeMap<Integer, ArrayList<AppListItem>> groupAppsByOrder() {
		TreeMap<Integer, ArrayList<AppListItem>> groupedAppListItems = new TreeMap<>();

		if (!CollectionUtils.isEmpty(this.appList)) {
			for (App app : this.appList) {
				if( null == app.appListItem){
					continue;
				}

				// Gets or creates the bucket for this group, so all items with the same groupOrder
				// share one list.
				ArrayList<AppListItem> appsInOrder = groupedAppListItems.get(app.appListItem.groupOrder);
				if (appsInOrder == null) {
					appsInOrder = new ArrayList<>();
					groupedAppListItems.put(app.appListItem.groupOrder, appsInOrder);
				}
				appsInOrder.add(app.appListItem);
			}

			// Each group is sorted once, after every item has been bucketed.
			for (ArrayList<AppListItem> appsInOrder : groupedAppListItems.values()) {
				Collections.sort(appsInOrder, AppSortOrderComparator.getInstance());
			}
		}

		return groupedAppListItems;
	}

	/**
	 * onSuccess carries no data: refreshAppList stores its results in AppDao and chat state. On
	 * failure, this callback is handed to ResultDispatcher instead.
	 */
	public interface OnSuccessCallback extends BaseApiCallback {
		void onSuccess();
	}

	/**
	 * Fetches the org's app list off the main thread and reports back on the main thread. The
	 * anonymous AsyncTask holds context and callback until it finishes, and the lint suppression
	 * accepts this. It runs on THREAD_POOL_EXECUTOR so it can overlap other tasks instead of
	 * queuing behind them on the default serial executor.
	 */
	@SuppressLint("StaticFieldLeak")
	public void refreshAppList(final Context context, final String orgId, final OnSuccessCallback callback) {
		new AsyncTask<Void, Integer, ApiResponse>() {

			@Override
			protected ApiResponse doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = fetchApps(voids);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
                return response;
			}

			@Override
			protected void onPostExecute(ApiResponse apiResponse){
				handleResult(apiResponse);
			}

			protected ApiResponse fetchApps(Void... voids) {
				MobileDispatcher.IxnodorThreadStart();
				// This is a blocking network call, which is why it runs inside doInBackground.
				ApiResponse response = AppService.getInstance().queryAppList(context, orgId);

				if (response.hasValidResponse()) {
					AppListResponseJson appListResponseJson = (AppListResponseJson) response.responseJson;
					// The org's apps come as the user's access list and the admin list.
					List<App> apps = new ArrayList<>();
					if (appListResponseJson.result.accessList != null) {
						apps.addAll(appListResponseJson.result.accessList);
					}
					if (appListResponseJson.result.adminList != null) {
						apps.addAll(appListResponseJson.result.adminList);
					}
					// When the server sent neither list, the write-back is skipped and the stored
					// apps stay untouched.
					if (!CollectionUtils.isEmpty(apps)) {
						// Categories are bound before initApps converts each entry; the converted
						// list is then persisted and pushed to chat. The in-memory appList and
						// AppCache are not changed here.
						AppConverter.bindAppCategories(apps, appListResponseJson.result.shortcutList);
						initApps(apps);

						AppDao.getInstance().saveApps(apps);

						AppChatHelper.updateApps(apps);
					}
				}
				MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
				return response;
			}

			protected void handleResult(ApiResponse response) {
				// A valid response counts as success even when both lists were empty.
				if (response.hasValidResponse()) {
					callback.onSuccess();
				} else {
					ResultDispatcher.dispatchResult(response, callback);
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public interface OnAppLoadedCallback extends BaseApiCallback {
		void onAppLoaded(@NonNull App app);
	}

	/**
	 * Resolves one app through queryAppWithResponse on the AsyncTask pool and passes it to
	 * listener.onAppLoaded on the main thread. When no app is found, the network response goes to
	 * ResultDispatcher instead.
	 */
	public void loadAppDetail(final Context context, final String appId, final String orgId, final OnAppLoadedCallback listener) {
		new AsyncTask<Void, Integer, Envelope<App>>() {

			@Override
			protected Envelope<App> doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                Envelope<App> envelope = queryAppEnvelope(voids);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
                return envelope;
			}

			@Override
			protected void onPostExecute(Envelope envelope){
				handleResult(envelope);
			}

			protected Envelope<App> queryAppEnvelope(Void... voids) {
				MobileDispatcher.IxnodorThreadStart();
				Envelope<App> envelope = queryAppWithResponse(context, appId, orgId);
				MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
				return envelope;
			}

			protected void handleResult(Envelope<App> envelope) {
                // An app from cache or database arrives in payload. Only the network path fills
                // request, and that is what gets dispatched on failure.
                App app = extractApp(envelope);
                if (app != null) {
                    listener.onAppLoaded(app);
                } else {
                    ResultDispatcher.dispatchResult(envelope.request, listener);
                }
            }

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Copies appListItems so markInstalledApps can append hidden items without changing the
	 * caller's list, then stores the merged list through AppDao.updateShortcuts. The appended
	 * installedApps objects themselves are modified.
	 */
	public void saveAppInfos(List<AppListItem> installedApps, List<AppListItem> appListItems) {
		List<AppListItem> shortcutList = new ArrayList<>();
		shortcutList.addAll(appListItems);

		markInstalledApps(installedApps, shortcutList);

		AppDao.getInstance().updateShortcuts(shortcutList);
	}

	/**
	 * 将hidden属性放在 AppListItem
	 */
	public void markInstalledApps(List<AppListItem> installedApps, List<AppListItem> shortcutList) {
		// Each installed item whose appId is missing from shortcutList is flagged hidden,
		// appended, and marked unread under the hidden-app notice key. Appended items join
		// shortcutList, so a later installed item with the same appId finds the first one and is
		// not added again. Example: installed [a, b] and shortcuts [a] give [a, b(hidden)].
		for (AppListItem _item : installedApps) {
			boolean exist = false;
			for (AppListItem item : shortcutList) {
				if (item.appId.equals(_item.appId)) {
					exist = true;
					break;
				}
			}

			if (!exist) {
				_item.hidden = true;
                shortcutList.add(_item);

                UnreadNoticeCache.getInstance().addUnreadToSession(NoticeKeys.getHiddenAppKey(), _item.appId);
			}
		}
	}

	/**
	 * Uses payload from a local hit first; otherwise reads result from the response when that
	 * response is valid. Returns null for a null envelope or a failed request.
	 */
	@Nullable
	public App extractApp(Envelope<App> envelope) {
		App app = null;

		if (envelope != null) {
			if (envelope.payload != null) {
				app = envelope.payload;
			} else if (envelope.request.hasValidResponse()) {
				app = ((QueryAppResponse) envelope.request.responseJson).result;
			}
		}

		return app;
	}

	/**
	 * Blocking form of loadAppDetail. Call it off the main thread, because it may reach
	 * AppService.
	 */
	public App queryApp(final Context context, final String appId, final String orgId) {
		Envelope<App> envelope = queryAppWithResponse(context, appId, orgId);
		return extractApp(envelope);
	}

	/**
	 * Looks in AppCache, then AppDao, then AppService. A database hit is copied into AppCache. A
	 * network result is initialized, converted, saved to AppDao and pushed to chat, but not put in
	 * AppCache. Example: a cache and database miss followed by a failing call returns payload
	 * null, with request holding the error.
	 */
	public Envelope<App> queryAppWithResponse(final Context context, final String appId, final String orgId) {
		Envelope<App> envelope = new Envelope<>();

		App app = AppCache.getInstance().getApp(appId);
		if(null == app){
			app = AppDao.getInstance().getAppById(appId);

			if(app != null) {
				AppCache.getInstance().putApp(app);
			}
        }
        if (app == null) {
            ApiResponse r = AppService.getInstance().queryApp(context, appId, orgId);
            if (r.hasValidResponse()) {
                app = ((QueryAppResponse) r.responseJson).result;
                app.init();

                app = AppConverter.convertApp(app);
            }

            // app is still null when the call failed, so nothing is saved and only the response is
            // returned.
            if (app != null) {
                AppDao.getInstance().saveApp(app);
                AppChatHelper.updateApps(CollectionUtils.toList(app));
            }

            envelope.request = r;
        } else {
            envelope.payload = app;
        }

        return envelope;
    }

	public interface OnServiceMenusCallback {
		void onServiceMenusLoaded(List<ServiceApp.ServiceMenu> menus);
	}

	/**
	 * Loads the service menus on ThreadPool's executor and delivers them on the main thread. The
	 * list can be null when nothing is stored and AppService returns null.
	 */
	public void loadServiceMenus(final Context context, final String orgId, final OnServiceMenusCallback callback) {
		new AsyncTask<Void, Integer, List<ServiceApp.ServiceMenu>>() {

			@Override
			protected List<ServiceApp.ServiceMenu> doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                List<ServiceApp.ServiceMenu> serviceMenus = fetchMenus(voids);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
                return serviceMenus;
			}

			@Override
			protected void onPostExecute(List<ServiceApp.ServiceMenu> serviceMenus){
				handleMenus(serviceMenus);
			}

			protected List<ServiceApp.ServiceMenu> fetchMenus(Void... voids) {
				MobileDispatcher.IxnodorThreadStart();
				List<ServiceApp.ServiceMenu> serviceMenus = fetchServiceMenus(context, orgId);
				MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
				return serviceMenus;
			}

			protected void handleMenus(List<ServiceApp.ServiceMenu> menus) {
				callback.onServiceMenusLoaded(menus);
			}

		}.executeOnExecutor(ThreadPool.getExecutor());
	}

	/**
	 * Reads the org's menus from AppDao as JSON and parses them with Gson. The TypeToken supplies
	 * the generic List type, which is erased at runtime.
	 */
	public List<ServiceApp.ServiceMenu> fetchServiceMenus(final Context context, final String orgId) {
		String menuJson = AppDao.getInstance().queryMenu(orgId);
		List<ServiceApp.ServiceMenu> serviceMenus = new ArrayList<>();
		if (!StringUtils.isEmpty(menuJson)) {
			serviceMenus = new Gson().fromJson(menuJson, new TypeToken<List<ServiceApp.ServiceMenu>>() {
			}.getType());
		}

		// A missing record and a stored empty array both lead to a server query, so an org with no
		// menus is fetched on every call. A non-null server result is written back as JSON for the
		// next call.
		if (serviceMenus.size() == 0) {
			serviceMenus = AppService.getInstance().queryServiceMenus(context, orgId);
			if (serviceMenus != null) {
				String menu = new Gson().toJson(serviceMenus);
				AppDao.getInstance().updateMenu(orgId, menu);
			}
		}
		return serviceMenus;
	}

    /**
     * Holds no state of its own; each refreshApps call starts a fresh InstallTask.
     */
    public class AppInstaller {

        /**
         * appMap is changed in place: ids the server deletes are removed from it, so the caller
         * sees those removals.
         */
        public void refreshApps(String mOrgId, Map<String, NoticeRequest> appMap, OnAppUpdateCallback callback) {
            new InstallTask(mOrgId, appMap, callback).executeOnExecutor(ThreadPool.getExecutor());
        }

        /**
         * Its result envelope carries the update-check response and a flag. The flag is true when
         * any deletion, install, update or shortcut change was applied.
         */
        class InstallTask extends AsyncTask<Void, Integer, Envelope<Boolean>> {

            private String mOrgId;
            private Map<String, NoticeRequest> appMap;
            private OnAppUpdateCallback callback;

            @Override
            protected Envelope<Boolean> doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                Envelope<Boolean> envelope = checkUpdates(voids);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
                return envelope;
            }

            @Override
            protected void onPostExecute(Envelope envelope){
                handleResult(envelope);
            }

            public InstallTask(String mOrgId, Map<String, NoticeRequest> appMap, OnAppUpdateCallback callback) {
                this.mOrgId = mOrgId;
                this.appMap = appMap;
                this.callback = callback;
            }

            protected Envelope<Boolean> checkUpdates(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                List<App> accessApps;
                List<App> adminApps;

                // Uses the in-memory list when it has apps, splitting it by appType; anything not
                // Access is treated as admin. When memory is empty, both lists are read from
                // AppDao for mOrgId.
                if (!CollectionUtils.isEmpty(getAppList())) {
                    accessApps = new ArrayList<>();
                    adminApps = new ArrayList<>();

                    for (App app : getAppList()) {
                        if (AppType.Access.equals(app.appType)) {
                            accessApps.add(app);

                        } else {
                            adminApps.add(app);
                        }
                    }

                } else {
                    accessApps = AppDao.getInstance().queryAccessApps(mOrgId);
                    adminApps = AppDao.getInstance().queryAdminApps(mOrgId);
                }

                // Both lists go to the server. The reply is read for deleted ids, new and updated
                // access apps, and the shortcut list.
                ApiResponse response = AppService.getInstance().checkAppUpdate(AtworkApplication.appContext, accessApps, adminApps, mOrgId);
                // Stays false when the call fails or the reply has another type; the envelope
                // still carries the response in that case.
                Boolean data = false;

                if (response.hasValidResponse() && response.responseJson instanceof CheckAppUpdateResponseJson) {
                    CheckAppUpdateResponseJson appUpdateResponseJson = (CheckAppUpdateResponseJson) response.responseJson;

                    List<String> appIds = new ArrayList<>();
                    List<App> newApps = new ArrayList<>();
                    List<App> removeApps = new ArrayList<>();
                    List<AppListItem> shortcutApps = new ArrayList<>();

                    // In this result, removeApps is filled from result.updatedAccessList, and appIds
                    // holds the ids deleted from the access and the admin list.
                    collectUpdateIds(appUpdateResponseJson, appIds);
                    collectNewApps(appUpdateResponseJson, newApps);
                    collectRemovedApps(appUpdateResponseJson, removeApps);
                    // Filtering needs appIds and newApps filled, so it runs after the collect
                    // steps.
                    filterAppListItems(accessApps, appUpdateResponseJson, appIds, newApps, shortcutApps);

                    // Order matters here. updateAppList acts only when this flag is true, and
                    // addUnreadNotices runs after updateAppList so the new apps are already in
                    // accessApps.
                    data = saveInstalledAppInfoIfChanged(accessApps, data, shortcutApps, appIds, newApps, removeApps);
                    updateAppList(accessApps, data, appIds, newApps, removeApps, shortcutApps);
                    addUnreadNotices(accessApps, data);
                }

                Envelope<Boolean> envelope = new Envelope<>();
                envelope.request = response;
                envelope.payload = data;

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask","doInBackground");
                return envelope;
            }

            /**
             * Keeps only the server shortcut items whose app survives the update: current ids,
             * minus deleted ids, plus new ids. Example: apps {a, b}, deleted {b}, new {c} and
             * shortcuts [a, b, c, d] keep [a, c]. An empty server list leaves shortcutApps empty.
             */
            private void filterAppListItems(List<App> appList, CheckAppUpdateResponseJson appUpdateResponseJson, List<String> appIds, List<App> newApps, List<AppListItem> shortcutApps) {
                if (!CollectionUtils.isEmpty(appUpdateResponseJson.result.shortcutList)) {
                    shortcutApps.addAll(appUpdateResponseJson.result.shortcutList);

                    List<AppListItem> unRelatedApps = new ArrayList<>();
                    List<String> allAppIds = App.toIds(appList);
                    allAppIds.removeAll(appIds);
                    allAppIds.addAll(App.toIds(newApps));

                    for (AppListItem item : shortcutApps) {
                        if (!allAppIds.contains(item.appId)) {
                            unRelatedApps.add(item);
                        }
                    }

                    shortcutApps.removeAll(unRelatedApps);
                }
            }

            protected void handleResult(Envelope<Boolean> envelope) {
                // checkUpdates always sets payload, so this unboxing never meets null.
                boolean changed = envelope.payload;
                ApiResponse response = envelope.request;

                if (response.hasValidResponse()) {
                    callback.onAppUpdated(changed);
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }

            @NonNull
            private Boolean saveInstalledAppInfoIfChanged(List<App> appList, Boolean data, List<AppListItem> shortcutApps, List<String> appIds, List<App> newApps, List<App> removeApps) {
                // The calls run from the inside out: uninstall, install, save updated apps, then
                // shortcuts. Every step runs regardless of earlier results and returns true if it
                // changed anything or received true, so the result is the OR of all four.
                return saveShortcuts(saveUpdatedApps(installApps(uninstallApps(data, appIds), newApps), removeApps), appList, shortcutApps);
            }

            /**
             * Collects the list items currently bound to the apps. When CollectionUtils.isChanged
             * reports a difference from the server shortcuts, they are saved through saveAppInfos,
             * which keeps the server list and appends any local items it lacks as hidden.
             */
            private boolean saveShortcuts(Boolean data, List<App> appList, List<AppListItem> shortcutApps) {
                List<AppListItem> shortcutList = new ArrayList<>();

                for (App app : appList) {
                    if(app.appListItem != null) {
                        shortcutList.add(app.appListItem);
                    }
                }

                if (CollectionUtils.isChanged(shortcutList, shortcutApps)) {
                    saveAppInfos(shortcutList, shortcutApps);
                    data = true;
                }
                return data;
            }

            /**
             * Deletion is applied locally only after the server answers status 0. The apps then
             * leave AppDao, the unread notices, appMap and the chat sessions. A null response or
             * any other status leaves both the data and the flag unchanged.
             */
            private Boolean uninstallApps(Boolean data, List<String> appIds) {

                if (!CollectionUtils.isEmpty(appIds)) {
                    InstallOrRemoveAppResponseJson response = AppService.getInstance().installOrRemoveApps(AtworkApplication.appContext, mOrgId, appIds, false);

                    if (response != null && response.status == 0) {
                        data = true;

                        AppDao.getInstance().deleteApps(appIds);

                        for(String appId: appIds) {
                            UnreadNoticeCache.getInstance().removeFromAll(appId);

                            //删除appMap中appId
                            if (appMap != null) {
                                appMap.remove(appId);
                            }

                            ChatDataStore.getInstance().removeSession(appId, false);
                        }
                    }
                }

                return data;
            }

            /**
             * Despite the parameter name, these are the updated apps. Any non-empty list counts as
             * a change and is saved without a server call.
             */
            private Boolean saveUpdatedApps(Boolean data, List<App> removeApps) {

                if (!CollectionUtils.isEmpty(removeApps)) {
                    data = true;
                    AppDao.getInstance().saveApps(removeApps);

                    AppChatHelper.updateApps(removeApps);
                }

                return data;
            }

            /**
             * Works like uninstallApps, but with install set to true: the apps are saved and
             * pushed to chat only on status 0.
             */
            private Boolean installApps(Boolean data, List<App> newApps) {
                List<String> appIds = new ArrayList<>();

                for (App app : newApps) {
                    appIds.add(app.appId);
                }

                if (!CollectionUtils.isEmpty(newApps)) {
                    InstallOrRemoveAppResponseJson response = AppService.getInstance().installOrRemoveApps(AtworkApplication.appContext, mOrgId, appIds, true);

                    if (response != null && response.status == 0) {
                        data = true;
                        AppDao.getInstance().saveApps(newApps);

                        AppChatHelper.updateApps(newApps);
                    }
                }
                return data;
            }

            /**
             * Runs only when something changed. Deleted ids are matched by getId. Updated apps are
             * removed by equals and appended again. List items are then rebound, and the result
             * replaces the shared list and AppCache.
             */
            private void updateAppList(List<App> appList, Boolean data, List<String> appIds, List<App> newApps, List<App> removeApps, List<AppListItem> shortcutApps) {
                if (data) {
                    List<String> deletedAppIds = new ArrayList<>();
                    List<App> deletedApps = new ArrayList<>();

                    deletedAppIds.addAll(appIds);

                    for (App app : appList) {
                        if (deletedAppIds.contains(app.getId())) {
                            deletedApps.add(app);
                        }
                    }

                    appList.removeAll(deletedApps);
                    appList.removeAll(removeApps);
                    appList.addAll(newApps);
                    appList.addAll(removeApps);

                    bindAppInfo(appList, shortcutApps);

                    AppManager.this.setAppList(appList);
                }
            }

            /**
             * Marks every app whose notice is not yet handled, new apps included, under the app
             * notice key.
             */
            private void addUnreadNotices(List<App> appList, Boolean data) {
                if (data) {
                    for (App app : appList) {
                        if (!app.isNoticeHandled()) {
                            UnreadNoticeCache.getInstance().addUnreadToSession(NoticeKeys.getAppKey(), app.appId);
                        }
                    }
                }
            }

            /**
             * Clears every app's list item first, so an app with no matching shortcut ends with
             * none, and an empty shortcut list unbinds them all. The first match by appId wins.
             */
            private void bindAppInfo(List<App> appList, List<AppListItem> shortcutApps) {
                for (App app : appList) {
                    app.appListItem = null;

                    if(!CollectionUtils.isEmpty(shortcutApps)){
                        for (AppListItem info : shortcutApps) {
                            if (app.getId().equals(info.appId)) {
                                app.appListItem = info;
                                break;
                            }
                        }
                    }
                }
            }

            private void collectUpdateIds(CheckAppUpdateResponseJson appUpdateResponseJson, List<String> appIds) {
                // The ids deleted from the access and the admin list are merged into one list, and
                // an id present in both appears twice.
                if (!CollectionUtils.isEmpty(appUpdateResponseJson.result.deletedAccessList)) {
                    appIds.addAll(appUpdateResponseJson.result.deletedAccessList);
                }

                if (!CollectionUtils.isEmpty(appUpdateResponseJson.result.deletedAdminList)) {
                    appIds.addAll(appUpdateResponseJson.result.deletedAdminList);
                }
            }

            /**
             * Only new access apps are taken; initApps initializes and converts them in place.
             */
            private void collectNewApps(CheckAppUpdateResponseJson appUpdateResponseJson, List<App> newApps) {
                if (!CollectionUtils.isEmpty(appUpdateResponseJson.result.newAccessList)) {
                    newApps.addAll(initApps(appUpdateResponseJson.result.newAccessList));
                }
            }

            private void collectRemovedApps(CheckAppUpdateResponseJson appUpdateResponseJson, List<App> removeApps) {
                if (!CollectionUtils.isEmpty(appUpdateResponseJson.result.updatedAccessList)) {
                    removeApps.addAll(initApps(appUpdateResponseJson.result.updatedAccessList));
                }
            }
        }

    }

	/**
	 * Fills in what the server's apps may lack (App.init), turns each into its kind (AppConverter:
	 * LightApp, NativeApp, ...) in place and returns the same list.
	 */
	static List<App> initApps(List<App> apps) {
		for (int i = 0; i < apps.size(); i++) {
			apps.get(i).init();
			apps.set(i, AppConverter.convertApp(apps.get(i)));
		}
		return apps;
	}

	/**
	 * appBasicInfoChanged receives the OR of all the change steps in checkUpdates.
	 */
	public interface OnAppUpdateCallback extends BaseApiCallback {
		void onAppUpdated(boolean appBasicInfoChanged);
	}

}
