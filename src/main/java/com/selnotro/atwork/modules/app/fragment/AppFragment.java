package com.selnotro.atwork.modules.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.theme.model.BusEvent;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.app.AppInstallManager;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.api.sdk.helper.LightNoticeFetcher;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.textview.MediumBoldTextView;
import com.selnotro.atwork.helper.AppManager;
import com.selnotro.atwork.helper.NativeAppDownloader;
import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.atwork.helper.StatisticsManager;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppBundles;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.enums.AppModel;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.infrastructure.utils.PinyinUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.adapter.AppGroupAdapter;
import com.selnotro.atwork.modules.app.helper.AppSyncHelper;
import com.selnotro.atwork.modules.app.listener.AppActionListener;
import com.selnotro.atwork.modules.app.loader.AppLoader;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.common.notice.NoticeRequest;
import com.selnotro.atwork.modules.common.notice.NoticeRequestFactory;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.modules.main.home.HomeHelper;
import com.selnotro.atwork.modules.main.home.HomeSession;
import com.selnotro.atwork.modules.main.home.MainFragmentHelper;
import com.selnotro.atwork.modules.main.home.NetworkErrorBanner;
import com.selnotro.atwork.support.BaseTabFragment;
import com.selnotro.atwork.support.listener.DataClearListener;
import com.selnotro.atwork.support.listener.MailClickListener;
import com.selnotro.atwork.tab.click.NativeTabManager;
import com.selnotro.atwork.utils.AppListChecker;
import com.selnotro.atwork.utils.EmailUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.statusbar.StatusBarHelper;
import com.velbevan.db.service.dao.OrganizationDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppFragment extends BaseTabFragment implements NetworkBroadcastReceiver.NetworkListener, AppActionListener, DataClearListener, MailClickListener {

    private static final int MSG_REFRESH_ADAPTER_LIGHTLY = 17;
    private static final int MSG_REFRESH_ADAPTER = 18;
    private static final int MSG_SHOW_NO_APP_LAYOUT = 20;

    private String TAG = AppFragment.class.getSimpleName();

    private View titleBarView;

    private ListView appsList;
    private ImageView moreButton;
    private NetworkErrorBanner mainTabHost;
    private ImageView arrowView;
    private TextView orgNameText;
    private ImageView orgSwitcherButton;
    private ImageView switchOrgButton;
    private ImageView mBackView;
    private RelativeLayout noAppLayout;

    private AppGroupAdapter appAdapter;

    private List<AppGroup> appGroups = new ArrayList<>();

    public boolean editMode;

    /**
     * Concurrent because it is rebuilt and trimmed on executor threads while the main thread reads
     * it.
     */
    private ConcurrentHashMap<String, NoticeRequest> lightNoticeApps = new ConcurrentHashMap<>();

    /**
     * 系统给的应用name
     */
    private Map<String, NativeApp> nativeAppsMap = new Hashtable<>();

    private NativeAppInstallRemovedReceiver nativeAppReceiver;

    private boolean scrolledToTop = false;

    private String checkOrgId;

    private MediumBoldTextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so onCreate, and with it receiver
        // registration, runs once per instance. Unregistering happens in onDestroy.
        setRetainInstance(true);
        registerReceivers();
        // The main screen makes its tabs without arguments.
        checkOrgId = null == getArguments() ? "" : getArguments().getString("KEY_CHECK_ORG_ID", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        titleBarView = view.findViewById(R.id.app_title_bar);
        titleText = (MediumBoldTextView) titleBarView.findViewById(R.id.title_bar_main_title);
        moreButton = (ImageView) titleBarView.findViewById(R.id.titlebar_main_more_btn);
        moreButton.setImageResource(R.mipmap.icon_app_store);
        mBackView = (ImageView) titleBarView.findViewById(R.id.back_btn);
        mBackView.setVisibility(TextUtils.isEmpty(checkOrgId) ? View.GONE : View.VISIBLE);
        orgSwitcherButton = (ImageView) titleBarView.findViewById(R.id.org_switcher);
        initAdapter();
        setListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adjustArrowMargin();
        // The main screen shows a tab before it is attached: the shown tab's work runs now.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshTitle();

        // An empty list triggers a full load for checkOrgId, or for the current org when
        // checkOrgId is empty. Otherwise only the notices are subscribed again.
        if (isAppListEmpty()) {
            AppSyncHelper.loadAppsAsync(TextUtils.isEmpty(checkOrgId) ? OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext) : checkOrgId, false);
        } else {
            subscribeLightNotices(lightNoticeApps, false);
        }

        if (editMode) {
            refreshLightNotices();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void addHeaderView() {
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_app, null);
        orgNameText = (TextView) headerView.findViewById(R.id.tv_org_name);
        switchOrgButton = (ImageView) headerView.findViewById(R.id.iv_switch_org);
        appsList.addHeaderView(headerView);
    }

    public void adjustArrowMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        final int aboveMargin = 8;
        // 33 px is converted to dp and 10 dp is added. The sum is converted back to px, and the 8
        // subtracted below is applied to that px value.
        int rightMarginDp = DensityUtils.px2dip(getActivity(), 33.0F) + 10;
        int topMargin = DensityUtils.dip2px(getActivity(), aboveMargin);
        int rightMarginPx = DensityUtils.dip2px(getActivity(), rightMarginDp);
        rightMarginPx = rightMarginPx - aboveMargin;
        params.setMargins(0, topMargin, rightMarginPx, 0);
        arrowView.setLayoutParams(params);
    }

    private void showAppList(boolean show) {
        if (show) {
            noAppLayout.setVisibility(View.GONE);
            appsList.setVisibility(View.VISIBLE);
        } else {
            noAppLayout.setVisibility(View.VISIBLE);
            appsList.setVisibility(View.GONE);
            orgSwitcherButton.setVisibility(View.VISIBLE);
        }
    }


    private void setListeners() {
        mBackView.setOnClickListener(AppFragmentBackClickListener.create(this));
        orgSwitcherButton.setOnClickListener(AppFragmentOrgSwitchClickListener.create(this));
        switchOrgButton.setOnClickListener(AppFragmentSwitchOrgButtonClickListener.create(this));
        // The app store icon is set on this button in onViewCreated, so a tap opens the app store.
        moreButton.setOnClickListener(AppFragmentMoreClickListener.create(this));
        appsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header row, which has its own switch button, so the title-bar
                // switcher is shown only once the header has scrolled away.
                if (firstVisibleItem == 0) {
                    orgSwitcherButton.setVisibility(View.GONE);
                    scrolledToTop = true;
                } else {
                    orgSwitcherButton.setVisibility(View.VISIBLE);
                    scrolledToTop = false;
                }
            }
        });
    }

    void onBackClick(View v) {
        finish();
    }

    void onOrgSwitchClick(View v) {
        // Taps within 2000 ms of each other are ignored so the org list is not loaded twice.
        if (!KeyboardUtil.isFastClick(2000)) {
            MainFragmentHelper.loadOrgList(mActivity, this);
        }
    }

    void onSwitchOrgButtonClick(View v) {
        if (!KeyboardUtil.isFastClick(2000)) {
            MainFragmentHelper.loadOrgList(mActivity, this);
        }
    }

    void onAppStoreClick(View v) {
        openAppStore();
    }

    private void registerReceivers() {
        if (nativeAppReceiver == null) {
            nativeAppReceiver = new NativeAppInstallRemovedReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a "package:" data URI, so without this scheme the filter
            // would not match them.
            filter.addDataScheme("package");
            mActivity.registerReceiver(nativeAppReceiver, filter);
        }

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(refreshAppReceiver, new IntentFilter("action_refresh_app"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(refreshAppLightlyReceiver, new IntentFilter("action_refresh_app_lightly"));
    }

    private void unregisterReceivers() {
        // One try block covers all three calls. An exception from an earlier call skips the ones
        // after it.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(refreshAppReceiver);
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(refreshAppLightlyReceiver);
            mActivity.unregisterReceiver(nativeAppReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This only leaves edit mode; it does not fetch notices.
     */
    public void refreshLightNotices() {
        if (editMode) {
            setEditMode(false);
        }
    }

    private void initAdapter() {
        appAdapter = new AppGroupAdapter(getActivity());
        appAdapter.setAppRemoveListener(this);
        appAdapter.setMailClickListener(this);
        addHeaderView();
        appsList.setAdapter(appAdapter);
    }

    private void findViews(View view) {
        appsList = (ListView) view.findViewById(R.id.apps_list);
        noAppLayout = (RelativeLayout) view.findViewById(R.id.rl_no_app);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
    }

    /**
     * 当重新获取应用列表之后，重新加载应用列表到列表
     */
    private void loadAppsAsync(final List<App> apps) {
        // Each call creates its own single-thread executor, so two calls can group apps at the
        // same time.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(AppFragmentLoadRunnable.create(this, apps));
        executor.shutdown();
    }

    void onAppsLoaded(List apps) {
        AtworkApplication.ensureInitialized();
        groupApps(apps);
        refreshLightNoticeApps();

        mHandler.obtainMessage(MSG_REFRESH_ADAPTER).sendToTarget();
    }

    private void reloadAppsAsync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(AppFragmentRefreshRunnable.create(this));
        executor.shutdown();
    }

    void onAppsRefreshed() {
        AtworkApplication.ensureInitialized();
        mHandler.obtainMessage(MSG_REFRESH_ADAPTER).sendToTarget();
    }


    /**
     * 群组所有app
     */
    private void groupApps(List<App> apps) {
        if (apps == null) {
            return;
        }
        Map<String, List<App>> groupsMap = new HashMap<>();
        for (App app : apps) {
            if (!app.isEnabled()) {
                continue;
            }
            // 检查本地应用
            if (app instanceof NativeApp) {
                File downloadDir = new File(FilePaths.getInstance().getUserDownloadDir(AccountManager.getInstance().getUserDir(mActivity)));
                if (downloadDir.exists()) {
                    String[] downloadedApks = downloadDir.list();
                    checkDownloadedApps(downloadedApks, (NativeApp) app);
                }

                // This runs after the downloaded-APK check, so an installed package ends as
                // STATUS_INSTALLED even when its APK is also in the download folder.
                if (AppListChecker.isInAppList(mActivity, ((NativeApp) app).mPackageName)) {
                    NativeAppDownloader.Task statusInfo = NativeAppDownloader.getInstance().downloadTasks.get(((NativeApp) app).appId);
                    if (statusInfo != null) {
                        statusInfo.status = NativeAppDownloader.DownloadStatus.STATUS_INSTALLED;
                    } else {
                        NativeAppDownloader.Task nativeAppStatusInfo = new NativeAppDownloader.Task(mActivity, (NativeApp) app);
                        nativeAppStatusInfo.status = NativeAppDownloader.DownloadStatus.STATUS_INSTALLED;
                        NativeAppDownloader.getInstance().downloadTasks.put(app.appId, nativeAppStatusInfo);
                    }
                }
            }

            List<App> group;
            if (groupsMap.containsKey(app.category)) {
                group = groupsMap.get(app.category);
            } else {
                group = new ArrayList<>();
            }

            group.add(app);
            groupsMap.put(app.category, group);
        }
        List<AppGroup> appGroups = new ArrayList<>();
        Set<String> categorys = groupsMap.keySet();
        for (String categoryKey : categorys) {
            // Each category produces two rows in this order: a spacer of type 0, then the content
            // group of type 1. A category's order is taken from its first app as met in the input
            // list. For example, with apps [a(cat X, order 3), b(cat X, order 1)], group X gets
            // order 3.
            AppGroup appGroup = new AppGroup(categoryKey, groupsMap.get(categoryKey), 1);
            int order = groupsMap.get(categoryKey).get(0).order;
            appGroup.order = order;
            AppGroup appGroupSpace = new AppGroup(categoryKey, 0);
            appGroupSpace.order = order;
            appGroups.add(appGroupSpace);
            appGroups.add(appGroup);
        }
        // The field points at the same list that is sorted just below, so it ends up in sorted
        // order.
        this.appGroups = appGroups;
        // 按 order 排序, order 相同时按标题拼音排序
        Collections.sort(appGroups, AppItemComparator.getComparator());
        for (AppGroup group : appGroups) {
            group.sortApps();
        }
    }

    static int compareAppGroups(AppGroup first, AppGroup second) {
        int diff = first.order - second.order;
        return diff == 0 ? PinyinUtils.getPinyin(first.title).compareTo(PinyinUtils.getPinyin(second.title)) : diff;
    }

    private void checkDownloadedApps(String[] downloadedApks, NativeApp app) {
        if (downloadedApks == null)
            return;
        // Only the first APK whose package name matches, ignoring case, marks the app as
        // downloaded. If the folder cannot be listed, the null array leaves the status map
        // untouched.
        for (String downloadedApkName : downloadedApks) {
            String downloadedApkPackageName = PackageUtils.getApkPackageName(mActivity, FilePaths.getInstance().getUserDownloadDir(AccountManager.getInstance().getUserDir(mActivity)) + File.separator + downloadedApkName);
            if (downloadedApkPackageName.equalsIgnoreCase(app.mPackageName)) {
                NativeAppDownloader.Task statusInfo = NativeAppDownloader.getInstance().downloadTasks.get(app.appId);
                if (statusInfo != null) {
                    statusInfo.status = NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL;
                } else {
                    NativeAppDownloader.Task nativeAppStatusInfo = new NativeAppDownloader.Task(mActivity, app);
                    nativeAppStatusInfo.status = NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL;
                    NativeAppDownloader.getInstance().downloadTasks.put(app.appId, nativeAppStatusInfo);
                }
                break;
            }
        }

    }

    private void refreshAdapterData() {
        if (appAdapter != null) {
            appAdapter.setGroups(appGroups);
        }
    }


    @Override
    public void setEditMode(boolean editable) {
        // The adapter is notified only when the mode actually changes.
        if (this.editMode != editable) {
            this.editMode = editable;
            appAdapter.setEditable(editable);
            appAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAppUpdate(final AppGroup group, final App app) {
        // Runs on the handler's thread and changes appGroups there. The views are updated only
        // through mHandler.
        mHandler.post(AppFragmentUpdateRunnable.create(this, group, app));
    }

    void removeAppAndRefresh(AppGroup group, App app) {
        removeAppFromGroup(group, app);
        lightNoticeApps.remove(app.appId);
        mHandler.obtainMessage(MSG_REFRESH_ADAPTER_LIGHTLY).sendToTarget();
    }

    @Override
    public Map<String, NativeApp> getNativeApps() {
        return nativeAppsMap;
    }

    private AppGroup findGroupByApp(App app) {
        for (AppGroup group : appGroups) {
            if (group.title.equals(app.category) && 1 == group.type) {
                return group;
            }
        }
        return null;
    }

    /**
     * A null group is looked up by category among the content groups (type 1). When the last app
     * goes, the content group and its spacer are both dropped.
     */
    private void removeAppFromGroup(AppGroup group, App app) {
        if (null == group) {
            group = findGroupByApp(app);
        }
        group.apps.remove(app);
        if (CollectionUtils.isEmpty(group.apps)) {
            // Taken before the content group is removed. By the spacer-first rule from groupApps,
            // the spacer sits at content index minus 1. It is passed as an int, so
            // List.remove(int) removes by position, not by value.
            int spaceGroupIndex = appGroups.indexOf(group) - 1;
            appGroups.remove(group);
            // remove the spacer group placed before it
            appGroups.remove(spaceGroupIndex);
        }
        AppManager.getInstance().removeApp(app);
    }

    @Override
    public LoaderManager getLoaderManager() {
        return super.getLoaderManager();
    }


    private BroadcastReceiver refreshAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guarded because reloadAppData reads the org through getActivity.
            if (isAdded()) {
                reloadAppData();
                refreshTitle();
            }
        }
    };

    private BroadcastReceiver refreshAppLightlyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdapterData();
        }
    };

    /**
     * Without a current org, the app data and notices are cleared, and an empty list is shown.
     */
    private void reloadAppData() {
        boolean hasCreatedOrg = !StringUtils.isEmpty(OrgManager.getInstance().getCurrentOrgCode(getActivity()));
        if (hasCreatedOrg) {
            loadAppsAsync(AppManager.getInstance().getAppList());
        } else {
            clearAppData();
            refreshLightNoticeApps();
            mHandler.obtainMessage(MSG_REFRESH_ADAPTER).sendToTarget();
        }
    }

    private void clearAppData() {
        AppManager.getInstance().clear();
        clearLightNotices();
        appGroups.clear();
    }

    private void clearLightNotices() {
        lightNoticeApps.clear();
        UnreadNoticeCache.getInstance().clearSession(mId);
    }

    public void refreshLightNoticeApps() {
        collectLightNoticeApps();
        subscribeLightNotices(lightNoticeApps, true);
    }

    /**
     * Only enabled light apps are kept, and only their first bundle is looked at. A bundle with a
     * notify URL gets a request for this tab's session, plus the home session when extraId is set.
     * A bundle without one has its unread cleared from those same sessions.
     */
    private void collectLightNoticeApps() {
        lightNoticeApps.clear();
        List<App> appList = AppManager.getInstance().getAppList();
        if (CollectionUtils.isEmpty(appList)) {
            return;
        }

        for (App app : appList) {
            if (!app.appModel.equals(AppModel.LightApp) || app.bundles == null) {
                continue;
            }

            AppBundles lightAppBundle = app.bundles.get(0);
            if (lightAppBundle == null || !app.isEnabled()) {
                continue;
            }

            if (!StringUtils.isEmpty(lightAppBundle.notifyUrl)) {
                List<String> sessionIds = new ArrayList<>();
                sessionIds.add(mId);
                // The tiles read their badge from the grid's session (HomeHelper).
                sessionIds.add(HomeHelper.getCurrentOrgId());

                if (app.extraId != null) {
                    sessionIds.add(HomeSession.getSessionId());
                }

                NoticeRequest request = NoticeRequestFactory.createNoticeRequest(lightAppBundle.notifyUrl, sessionIds, app.appId);
                lightNoticeApps.put(app.appId, request);
            } else {
                UnreadNoticeCache.getInstance().removeUnread(mId, app.appId);
                UnreadNoticeCache.getInstance().removeUnread(HomeHelper.getCurrentOrgId(), app.appId);
                if (app.extraId != null) {
                    UnreadNoticeCache.getInstance().removeUnread(HomeSession.getSessionId(), app.appId);
                }
            }
        }
    }

    /**
     * An empty map only broadcasts the cached state. When localOnly is true, the cached state is
     * broadcast first and the notices are still fetched. Each app is counted as unread in its
     * sessions before its fetch returns. On success, the light refresh broadcast is sent only when
     * the notice differs from the cached one.
     */
    private void subscribeLightNotices(Map<String, NoticeRequest> requests, boolean localOnly) {
        if (requests.size() == 0) {
            UnreadNoticeCache.getInstance().sendUpdateBroadcast(mId);
            return;
        }

        if (localOnly) {
            UnreadNoticeCache.getInstance().sendUpdateBroadcast(mId);
        }

        for (Map.Entry<String, NoticeRequest> entry : requests.entrySet()) {
            final NoticeRequest request = entry.getValue();

            UnreadNoticeCache.getInstance().addUnreadToAll(request.getSessionIds(), request.getAppId());

            LightNoticeFetcher.fetchLightNotice(request.getNoticeUrl(), AtworkApplication.appContext, new LightNoticeFetcher.LightNoticeCallback() {
                @Override
                public void onSuccess(LightNoticeJson resp) {
                    if (UnreadNoticeCache.getInstance().isNoticeChanged(request.getAppId(), resp)) {
                        UnreadNoticeCache.getInstance().updateNotice(request, resp);
                        AppSyncHelper.sendAppLightRefreshBroadcast();
                    }

                }

                @Override
                public void fail() {
                    UnreadNoticeCache.getInstance().sendUpdateBroadcast(mId);
                }
            });
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && null != mActivity && null != appAdapter) {
            StatusBarHelper.setBlueStatusBar(getActivity());

            if (mainTabHost != null) {
                mainTabHost.refreshNetworkStatus(NetworkUtils.isNetworkAvailable(AtworkApplication.appContext));
            }

            if (!scrolledToTop) {
                MainFragmentHelper.bindVisibilityListener(mActivity, orgSwitcherButton);
            }

            StatisticsManager.getInstance().onEvent(getActivity(), "APP_FRAGMENT_SET_USER_VISIBLE_HINT");
            KeyboardUtil.hideKeyboard(mActivity);

            // Without a current org, the list is cleared. With one, apps are synced only when the
            // list is empty. The refresh with syncAppData below happens in both cases.
            String orgId = OrgManager.getInstance().getCurrentOrgCode(getActivity());
            if (StringUtils.isEmpty(orgId)) {
                clearAppData();
                refreshLightNoticeApps();
                mHandler.obtainMessage(MSG_REFRESH_ADAPTER).sendToTarget();
            } else {
                if (isAppListEmpty()) {
                    AppSyncHelper.syncApps();
                }
            }

            OrgSettingsManager.getInstance().refreshIfStale(mActivity, 0L);
            syncAppData();
            updateTabBadge();
        }

    }

    /**
     * True when there are no groups or the adapter reports no rows. ListView header views are not
     * part of the adapter's count.
     */
    private boolean isAppListEmpty() {
        return CollectionUtils.isEmpty(appGroups) || (appAdapter != null && appAdapter.getCount() <= 0);
    }

    /**
     * 请求应用
     */
    public void syncAppData() {
        String orgId = OrgManager.getInstance().getCurrentOrgCode(mActivity);
        AppManager.getInstance().getInstaller().refreshApps(orgId, lightNoticeApps, new AppManager.OnAppUpdateCallback() {
            @Override
            public void onAppUpdated(boolean isUpdated) {
                // When the apps changed, they are read back from the store (where the update
                // saved them; a local load that ended meanwhile may have replaced the list in
                // memory), then the broadcast leads to refreshAppReceiver and a full reload.
                // When they did not, only the notices are fetched again.
                if (isUpdated) {
                    AppSyncHelper.syncApps();
                } else {
                    subscribeLightNotices(lightNoticeApps, false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode);
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds this fragment. Work
     * posted from the executors is therefore applied to the views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_ADAPTER:
                    refreshAdapterData();
                    showAppList(!isAppListEmpty());
                    break;

                // Refreshes without regrouping: onAppsRefreshed posts MSG_REFRESH_ADAPTER, which
                // pushes the current groups to the adapter again.
                case MSG_REFRESH_ADAPTER_LIGHTLY:
                    reloadAppsAsync();
                    appAdapter.setEditable(editMode);
                    break;

                case MSG_SHOW_NO_APP_LAYOUT:
                    showAppList(false);
                    break;
            }
        }
    };

    @Override
    public void onAppDataCleared() {
        clearAppData();
    }

    private void updateTabBadge() {
        NativeTabManager.getInstance().updateBadge(mActivity, AppHolder.getInstance().getTab(mActivity, mId));
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void openLocalApp(final LocalApp localApp) {
        String[] permissions = {"android.permission.WRITE_CONTACTS"};
        PermissionManager.getInstance().requestPermissions(this, permissions, new LocalAppClickListener(localApp));
    }

    /**
     * The mail app asks for the contacts permission before it opens.
     */
    class LocalAppClickListener extends PermissionCallback {

        private final LocalApp localApp;

        LocalAppClickListener(LocalApp localApp) {
            this.localApp = localApp;
        }

        @Override
        public void onAllPermissionsGranted() {
            startLocalApp(localApp);
        }

        @Override
        public void onPermissionDenied(String deniedPermission) {

            if (isAdded()) {
                final CommonAlertDialog dialog = KeyboardUtil.createPermissionDialog(getActivity(), deniedPermission);
                dialog.setOnDismissListener(AppFragmentDismissListener.create(this, dialog, localApp));
                dialog.show();
            }
        }

        void onDialogDismissed(CommonAlertDialog dialog, LocalApp localApp, DialogInterface dialogInterface) {
            // The local app starts after the dialog closes only when the dialog is cancelable.
            if (dialog.cancelable) {
                startLocalApp(localApp);
            }
        }
    }

    static void handleLocalAppDialogAction(CommonAlertDialog dialog, DialogCallbacks dialogCallbacks) {
        dialog.dismiss();
    }

    private void startLocalApp(LocalApp localApp) {
        EmailUtils.openEmailChat(getActivity(), false, localApp);
    }

    @Override
    public void onNetworkChanged(NetworkBroadcastReceiver.NetworkState networkState) {
        if (mainTabHost != null) {
            mainTabHost.refreshNetworkStatus(networkState.hasNetwork());
        }
    }

    @Override
    public void onBusEvent(BusEvent busEvent) {
        super.onBusEvent(busEvent);

        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }

    }

    public void refreshTitle() {
        String title = KeyboardUtil.formatTitle(getTitleName());
        titleText.setText(title);

        String orgName = getOrgName();
        if (orgName != null) {
            orgNameText.setText(orgName);
        }
    }


    /**
     * Returns "" when there is no current org or no stored organization for it, so the result is
     * never null.
     */
    private String getOrgName() {
        String orgName;
        String orgId = OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext);
        if (TextUtils.isEmpty(orgId)) {
            orgName = "";
        } else {
            Organization organization = OrganizationDao.getInstance().getOrganization(orgId);
            orgName = organization == null ? "" : organization.mName;
        }
        return orgName;
    }


    private String getTitleName() {
        String title;

        // A NullPointerException here means AppHolder returned no app for mId. Both that case and
        // an empty name fall back to the item_app string.
        try {
            title = AppHolder.getInstance().getTab(mActivity, mId).name;

            if (TextUtils.isEmpty(title)) {
                title = getStrings(R.string.item_app);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            title = getStrings(R.string.item_app);
        }


        return title;
    }


    private void openAppStore() {
        if (TextUtils.isEmpty(OrgManager.getInstance().getCurrentOrgCode(mActivity))) {
            CommonAlertDialog dialog = new CommonAlertDialog(mActivity);
            dialog.setContentText(getString(R.string.please_create_org))
                    .hideLeftButton()
                    .setRightButtonText(getString(R.string.ok))
                    .setTitleText(getString(R.string.tip))
                    .setPositiveListener(AppFragmentCallbackListener.create(dialog))
                    .setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // The app store URL format takes the org id first and the user id second.
            String url = String.format(ApiConfig.getInstance().getAppStoreUrl(), OrgManager.getInstance().getCurrentOrgCode(mActivity), AccountManager.getInstance().getLoginUserId(mActivity));
            WebViewControlAction action = WebViewControlAction.newAction().setUrl(url);
            startActivity(WebViewActivity.createIntent(mActivity, action));

        }
    }


    public static class NativeAppInstallRemovedReceiver extends BroadcastReceiver {
        private AppActionListener listener;
        private Map<String, NativeApp> nativeApps;

        public NativeAppInstallRemovedReceiver(AppActionListener actionListener) {
            this.listener = actionListener;
            nativeApps = listener.getNativeApps();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:<name>". The prefix is stripped so the name
            // can be used as a key for the installed set, the status map and nativeApps.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String packageName = intent.getDataString();
                if (packageName.startsWith("package:")) {
                    packageName = packageName.replace("package:", "");
                }
                AtworkApplication.getInstalledPackages().remove(packageName);
                NativeAppDownloader.getInstance().updateAppState(packageName, false);
                // nativeApps is the same map that getNativeApps returns, keyed by package name. A
                // package that is not listed there, or is only being updated (ACTION_PACKAGE_ADDED
                // follows), only triggers a light refresh.
                final NativeApp nativeApp = nativeApps.get(packageName);
                if (nativeApp == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    AppSyncHelper.sendAppLightRefreshBroadcast();
                    return;
                }

                AppInstallManager installer = new AppInstallManager(AtworkApplication.appContext);
                List<String> appIds = new ArrayList<>();
                appIds.add(nativeApp.appId);
                // The app is removed on the server first. Only after that succeeds is it dropped
                // from the local map and from AppLoader, and only then is the fragment told to
                // update.
                installer.installOrRemoveApps(context, OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext), appIds, false, new AppInstallManager.InstallCallback() {
                    @Override
                    public void onInstalled(InstallOrRemoveAppResponseJson resp) {
                        // Removes the entry by value, because the map is keyed by package name and
                        // not by appId.
                        nativeApps.values().remove(nativeApp);
                        onNativeAppRemoved(nativeApp);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(ErrorHandler.ErrorType.App, errorCode, errorMsg);
                    }
                });
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String packageName = intent.getDataString();
                if (packageName.startsWith("package:")) {
                    packageName = packageName.replace("package:", "");
                }
                AtworkApplication.getInstalledPackages().add(packageName);
                NativeAppDownloader.getInstance().updateAppState(packageName, true);
                AppSyncHelper.sendAppLightRefreshBroadcast();
            }
        }

        public void onNativeAppRemoved(final NativeApp nativeApp) {
            AppLoader.getInstance().removeApp(nativeApp.appId, new AppLoader.RemoveCallback() {
                @Override
                public void onRemoveSuccess() {
                    listener.onAppUpdate(null, nativeApp);
                    ChatDataStore.getInstance().removeSession(nativeApp.appId, false);
                }

                @Override
                public void onRemoveFailure() {
                }
            });
        }
    }

}
