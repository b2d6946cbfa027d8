package com.selnotro.atwork.modules.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.component.ItemHomeTabView;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.helper.DataSyncManager;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.atwork.helper.ShakeDetector;
import com.selnotro.atwork.helper.ZipDownloader;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksTabInfo;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.advertisement.manager.AdvertisementManager;
import com.selnotro.atwork.modules.ad.manager.AdManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.adapter.MainFabAdapter;
import com.selnotro.atwork.modules.main.home.MainPopupMenus;
import com.selnotro.atwork.modules.main.home.NetworkErrorBanner;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.modules.main.model.MainMenuItem;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.voip.service.CallService;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.services.support.AlarmScheduler;
import com.selnotro.atwork.services.support.KeepAliveManager;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.support.BaseTabFragment;
import com.selnotro.atwork.utils.AppInitUtils;
import com.selnotro.atwork.utils.EmailUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the tabs that the settings file lists (chat list, contacts, apps, portal,
 * native tab, me), each hosted as the fragment of its part, in a bottom bar; the floating menu of
 * the chat and contact tabs; the banner that tells of a lost network or IM connection. It keeps
 * the IM connection of the logged-in user (ImSocketService) and its alarm running.
 */
public class MainActivity extends AtworkBaseActivity implements NetworkBroadcastReceiver.NetworkListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set by getMainIntent: the screen rebuilds its views (language or text size changed).
     */
    public static final String EXTRA_REFRESH = "INTENT_REFRESH";

    /**
     * The tab to show, by position in the bottom bar.
     */
    public static final String EXTRA_TAB_POSITION = "INTENT_TAB_POSITION";

    /**
     * A light app whose offline package (release) is not unpacked yet (NotificationHelper).
     */
    public static final String EXTRA_LOAD_OFFLINE_DATA = "action_load_offline_data";

    /**
     * Set when the screen opens right after a login (LoginHelper.gotoMainActivity).
     */
    public static final String EXTRA_UPDATE = "UPDATE";

    /**
     * The fragment of each tab type of the settings file. Tabs are created by class name, the way
     * the framework instantiates fragments, so that a tab whose part is not built is left out of
     * the bar instead of keeping the main screen from starting.
     */
    static final Map<String, String> TAB_FRAGMENTS = new HashMap<>();

    static {
        TAB_FRAGMENTS.put("chat", "com.selnotro.atwork.modules.chat.detail.ChatListFragment");
        TAB_FRAGMENTS.put("im", "com.selnotro.atwork.modules.chat.detail.ChatListFragment");
        TAB_FRAGMENTS.put("contact", "com.selnotro.atwork.modules.contact.callback.ContactListFragment");
        TAB_FRAGMENTS.put("app", "com.selnotro.atwork.modules.app.fragment.AppFragment");
        TAB_FRAGMENTS.put("web", "com.selnotro.atwork.tab.webpage.WorkPortalPageFragment");
        TAB_FRAGMENTS.put("native", "com.selnotro.atwork.tab.nativeTab.NativeTabFragment");
        TAB_FRAGMENTS.put("me", "com.selnotro.atwork.modules.aboutme.account.AboutMeFragment");
    }

    /**
     * Views are rebuilt at the next return to the main screen.
     */
    private static boolean sNeedRefresh = false;

    /**
     * The fragment of the tab shown now.
     */
    public Fragment selectedFragment;

    private final List<BeeWorksTabInfo> mTabs = new ArrayList<>();

    private final List<ItemHomeTabView> mTabViews = new ArrayList<>();

    private final List<Fragment> mTabFragments = new ArrayList<>();

    private int mSelectedPosition = -1;

    private LinearLayout mBottomBarLayout;

    private BottomBar mBottomBar;

    private View mFabButton;

    private View mFabMask;

    private View mFabPanel;

    private MainFabAdapter mFabAdapter;

    private NetworkErrorBanner mNetworkErrorBanner;

    private ShakeDetector mShakeDetector;

    private LoadingController mLoadingController;

    private final Handler mHandler = new Handler();

    private boolean mMailAccountAsked = false;

    private final BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTabNotices();
        }
    };

    public static Intent getMainIntent(Context context, boolean refresh) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_REFRESH, refresh);
        return intent;
    }

    /**
     * The language or the text size changed: the main screen rebuilds its views when it shows
     * again.
     */
    public static void refreshViews() {
        sNeedRefresh = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sNeedRefresh = false;
        // A start with the login kept comes here without the login screen: the user's image
        // loader is set up here then.
        if (!AppInitUtils.isInitialized(this)) {
            AppInitUtils.initialize(this);
        }
        setContentView(R.layout.activity_main);
        mLoadingController = new LoadingController(this);

        bindViews();
        setupTabs(savedInstanceState);
        setupFabMenu();

        mNetworkErrorBanner = new NetworkErrorBanner(findViewById(R.id.main_root));
        mNetworkErrorBanner.registerImStatusReceiver(this);
        NetworkBroadcastReceiver.addListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mNoticeReceiver, new IntentFilter(UnreadNoticeCache.ACTION_UNREAD_NOTICE_UPDATE));

        mShakeDetector = new ShakeDetector(RefreshCallback.create(this));

        // Opened right after a login (LoginHelper): the current org's settings, theme and ads
        // are loaded for the new user; otherwise they are refreshed when stale.
        if (getIntent().getBooleanExtra(EXTRA_UPDATE, false)) {
            getIntent().removeExtra(EXTRA_UPDATE);
            OrgSettingsManager.getInstance().resetOrgSettings(this, OrgManager.getInstance().getCurrentOrgCode(this), true);
        } else {
            OrgSettingsManager.getInstance().refreshIfStale(this, 0);
        }

        // The logged-in user's IM link, and the alarm that keeps it up.
        ImSocketService.startService(this);
        // Calls to the user arrive over the IM link; the call service answers them.
        CallService.init();
        AlarmScheduler.startRepeatingAlarm(this);
        KeepAliveManager.registerScreenReceiver(this);
        // The current org's start-page ads for the next start.
        AdvertisementManager.getInstance().preloadMedia(this, AdManager.TYPE_START_PAGE);
        // The mail module works for the logged-in user, with this screen as its host.
        EmailUtils.initEmailModule(this);
        // The user's discussions and contacts, once per account.
        DataSyncManager.getInstance().sync(this);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra(EXTRA_REFRESH, false) || sNeedRefresh) {
            // Rebuilt in the new language or text size, on the tab shown now.
            getIntent().putExtra(EXTRA_TAB_POSITION, mSelectedPosition);
            getIntent().removeExtra(EXTRA_REFRESH);
            sNeedRefresh = false;
            recreate();
            return;
        }
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sNeedRefresh) {
            sNeedRefresh = false;
            getIntent().putExtra(EXTRA_TAB_POSITION, mSelectedPosition);
            recreate();
            return;
        }
        mShakeDetector.start((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        refreshTabNotices();
        checkMailAccounts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShakeDetector.stop();
    }

    @Override
    protected void onDestroy() {
        NetworkBroadcastReceiver.removeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoticeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB_POSITION, mSelectedPosition);
    }

    /**
     * The members picked for "new group chat" of the floating menu (MainPopupMenus, request 1):
     * the discussion is created on the server and its chat opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<ShowListItem> members = UserSelectActivity.SelectedItemsHolder.getSelectedItems();
        if (1 != requestCode || RESULT_OK != resultCode || null == members || members.isEmpty()) {
            return;
        }
        DiscussionManager.getInstance().createDiscussion(this, new ArrayList<>(members), true, new DiscussionApi.DiscussionInfoCallback() {
            @Override
            public void onSuccess(Discussion discussion) {
                startActivity(ChatDetailActivity.getIntent(MainActivity.this, discussion.mDiscussionId));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (View.VISIBLE == mFabMask.getVisibility()) {
            hideFabMenu();
            return;
        }
        // The main screen stays; the app goes to the background.
        moveTaskToBack(true);
    }

    private void bindViews() {
        mBottomBarLayout = (LinearLayout) findViewById(R.id.main_bottom_bar);
        mBottomBar = new BottomBar(mBottomBarLayout);
        mFabButton = findViewById(R.id.main_fab);
        mFabMask = findViewById(R.id.main_fab_mask);
        mFabPanel = findViewById(R.id.main_fab_panel);

        mFabButton.setOnClickListener(MoreClickListener.create(this));
        mFabMask.setOnTouchListener(TouchListener.create(this));
        findViewById(R.id.main_fab_header).setOnClickListener(HeaderClickListener.create(this));
        findViewById(R.id.layout_network_error).setOnClickListener(BadgeClickListener.create(this));
    }

    // ---- tabs ----

    private void setupTabs(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (BeeWorksTabInfo tab : AppHolder.getInstance().config.tabs) {
            Fragment fragment = fragmentManager.findFragmentByTag(tab.id);
            if (null == fragment) {
                fragment = createTabFragment(tab);
            }
            if (null == fragment) {
                continue;
            }
            if (fragment instanceof BaseTabFragment) {
                ((BaseTabFragment) fragment).mId = tab.id;
                ((BaseTabFragment) fragment).mTabTitle = tab.name;
            }
            ItemHomeTabView tabView = new ItemHomeTabView(this);
            tabView.setTab(tab.id, tab.name);
            tabView.setOnClickListener(HomeTabClickListener.create(this, tabView));
            mBottomBarLayout.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mTabs.add(tab);
            mTabViews.add(tabView);
            mTabFragments.add(fragment);
        }

        int position = null == savedInstanceState ? getIntent().getIntExtra(EXTRA_TAB_POSITION, 0) : savedInstanceState.getInt(EXTRA_TAB_POSITION, 0);
        handlePosition(position);
    }

    /**
     * The tab's fragment, or null when its part does not provide it.
     */
    private Fragment createTabFragment(BeeWorksTabInfo tab) {
        String className = TAB_FRAGMENTS.get(tab.type);
        if (null == className) {
            LogUtil.e(TAG, "no fragment for tab type " + tab.type);
            return null;
        }
        try {
            return Fragment.instantiate(this, className);
        } catch (Fragment.InstantiationException e) {
            LogUtil.e(TAG, "tab " + tab.id + " left out: " + className + " is missing", e);
            return null;
        }
    }

    /**
     * Shows the tab at the position; one out of range shows the first tab.
     */
    void handlePosition(int position) {
        if (mTabFragments.isEmpty()) {
            return;
        }
        if (position < 0 || position >= mTabFragments.size()) {
            position = 0;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment target = mTabFragments.get(position);
        for (int i = 0; i < mTabFragments.size(); i++) {
            Fragment fragment = mTabFragments.get(i);
            if (fragment == target) {
                if (!fragment.isAdded()) {
                    transaction.add(R.id.main_fragment_container, fragment, mTabs.get(i).id);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
            mTabViews.get(i).setSelected(i == position);
        }
        transaction.commitAllowingStateLoss();

        if (null != selectedFragment && selectedFragment != target) {
            selectedFragment.setUserVisibleHint(false);
        }
        target.setUserVisibleHint(true);
        selectedFragment = target;
        mSelectedPosition = position;

        hideFabMenu();
        String tabId = mTabs.get(position).id;
        boolean hasMenu = "im".equalsIgnoreCase(tabId) || "contact".equalsIgnoreCase(tabId);
        mFabButton.setVisibility(hasMenu ? View.VISIBLE : View.GONE);
    }

    void onHomeTabClick(ItemHomeTabView tabView, View view) {
        int position = mTabViews.indexOf(tabView);
        if (position == mSelectedPosition) {
            // A second tap on the shown tab reloads it.
            if (selectedFragment instanceof BaseTabFragment) {
                ((BaseTabFragment) selectedFragment).onRefreshData();
            }
            return;
        }
        handlePosition(position);
    }

    private void refreshTabNotices() {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabViews.get(i).setUnreadNum(UnreadNoticeCache.getInstance().hasUnread(mTabs.get(i).id) ? -1 : 0);
        }
    }

    /**
     * The bottom bar, which tabs with long lists hide while scrolling down.
     */
    public BottomBar getBottomBar() {
        return mBottomBar;
    }

    /**
     * Opens the search over the given kinds of results.
     */
    public void openSearch(SearchType... searchTypes) {
        startActivity(NewSearchActivity.createIntent(this, searchTypes));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // ---- floating menu ----

    private void setupFabMenu() {
        RecyclerView fabList = (RecyclerView) findViewById(R.id.rv_main_fab);
        fabList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFabAdapter = new MainFabAdapter(this);
        mFabAdapter.setItems(new ArrayList<MainMenuItem>());
        mFabAdapter.setOnItemClickListener(FabItemListener.create(this));
        fabList.setAdapter(mFabAdapter);
    }

    void onMoreClick(View view) {
        if (View.VISIBLE == mFabMask.getVisibility()) {
            hideFabMenu();
            return;
        }
        MainPopupMenus.showMenuByTab(mTabs.get(mSelectedPosition).id, mFabAdapter);
        mFabMask.setVisibility(View.VISIBLE);
        mFabPanel.setVisibility(View.VISIBLE);
    }

    void onHeaderClick(View view) {
        hideFabMenu();
    }

    /**
     * A touch on the dimmed screen around the menu closes it.
     */
    boolean onViewTouch(View view, MotionEvent motionEvent) {
        if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
            hideFabMenu();
        }
        return true;
    }

    void onFabItemClick(MainMenuItem.MenuItemType menuItemType) {
        hideFabMenu();
        MainPopupMenus.handleMenuItem(this, menuItemType);
    }

    private void hideFabMenu() {
        mFabMask.setVisibility(View.GONE);
        mFabPanel.setVisibility(View.GONE);
    }

    // ---- network and IM ----

    @Override
    public void onNetworkChanged(NetworkBroadcastReceiver.NetworkState networkState) {
        mNetworkErrorBanner.refreshNetworkStatus(networkState.hasNetwork());
        if (networkState.hasNetwork()) {
            ImSocketService.reconnect(this);
        }
    }

    /**
     * The error banner: without network it opens the network settings, else it connects again.
     */
    void onBadgeClick(View view) {
        if (null != com.selnotro.atwork.AtworkApplication.networkState && !com.selnotro.atwork.AtworkApplication.networkState.hasNetwork()) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } else {
            ImSocketService.reconnect(this);
        }
    }

    /**
     * A shake reloads the tab shown and connects the IM link again when it is down.
     */
    void refreshOnShake() {
        if (selectedFragment instanceof BaseTabFragment) {
            ((BaseTabFragment) selectedFragment).onRefreshData();
        }
        if (!ImSocketService.isConnected()) {
            ImSocketService.reconnect(this);
        }
    }

    // ---- intents ----

    private void handleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        if (intent.hasExtra(EXTRA_TAB_POSITION) && mSelectedPosition != intent.getIntExtra(EXTRA_TAB_POSITION, 0)) {
            mHandler.post(PositionRunnable.create(this, intent.getIntExtra(EXTRA_TAB_POSITION, 0)));
        }
        LightApp lightApp = intent.getParcelableExtra(EXTRA_LOAD_OFFLINE_DATA);
        if (null != lightApp) {
            intent.removeExtra(EXTRA_LOAD_OFFLINE_DATA);
            askLoadOfflineData(lightApp);
        }
    }

    /**
     * The light app's notice was tapped but its offline package is not unpacked yet: the user
     * is asked to load it now.
     */
    private void askLoadOfflineData(LightApp lightApp) {
        ChatSession session = ChatDataStore.getInstance().getSession(lightApp.appId, lightApp.mOrgId);
        new CommonAlertDialog(this, CommonAlertDialog.Style.SIMPLE)
                .setContentText(getString(R.string.load_offline_data_tip, lightApp.mAppName))
                .setPositiveListener(AppCallback.create(this, session, lightApp))
                .show();
    }

    void onAppDialogPositive(final ChatSession session, final LightApp lightApp, DialogCallbacks dialogCallbacks) {
        ZipDownloader.downloadAndUnzip(this, lightApp.release, new ZipDownloader.DownloadCallback() {
            @Override
            public void onStart() {
                mLoadingController.show();
            }

            @Override
            public void onSuccess() {
                mLoadingController.dismiss();
                // The app's session is current again: its notice was read.
                if (null != session) {
                    ChatDataStore.getInstance().updateSession(session);
                }
                ToastUtils.showToast(R.string.load_offline_data_success);
            }

            @Override
            public void onError() {
                mLoadingController.dismiss();
                ToastUtils.showToast(R.string.load_offline_data_fail);
            }
        });
    }

    // ---- mail ----

    /**
     * A mail account of the user failed to sign in (the mail module keeps when, per address):
     * the user is asked to sign it in again, or to stay on the page shown. Asked once per screen.
     */
    private void checkMailAccounts() {
        if (mMailAccountAsked || !AppConfig.getInstance().isEmailEnabled() || mTabs.isEmpty()) {
            return;
        }
        for (Account account : Preferences.getPreferences(this).getAccounts()) {
            String email = account.getEmail();
            if (null == email || !email.contains("@")) {
                continue;
            }
            int at = email.lastIndexOf('@');
            if (0 < AppSettings.getEmailAuthErrorTime(this, email.substring(0, at), email.substring(at + 1))) {
                mMailAccountAsked = true;
                new CommonAlertDialog(this, CommonAlertDialog.Style.SIMPLE)
                        .setContentText(getString(R.string.mail_account_sign_in_tip, email))
                        .setRightButtonTextRes(R.string.mail_account_sign_in)
                        .setPositiveListener(AccountCallback.create(this, account))
                        .setNegativeListener(AccountDialogNegativeCallback.create(this, mTabs.get(mSelectedPosition).id, account))
                        .show();
                return;
            }
        }
    }

    /**
     * Sign in again: the mail accounts, where the account's password is entered anew.
     */
    void onAccountDialogPositive(Account account, DialogCallbacks dialogCallbacks) {
        EmailUtils.routeEmailEntry(this, false);
    }

    /**
     * Not now: the page that was shown stays.
     */
    void onAccountDialogNegative(String pageName, Account account, DialogCallbacks dialogCallbacks) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).id.equals(pageName)) {
                handlePosition(i);
                return;
            }
        }
    }

    /**
     * The bottom bar of the tabs; it slides out of sight while a list scrolls down.
     */
    public static class BottomBar {

        private final View mView;

        BottomBar(View view) {
            this.mView = view;
        }

        public void hide() {
            if (View.VISIBLE == mView.getVisibility()) {
                mView.animate().translationY(mView.getHeight()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mView.setVisibility(View.GONE);
                    }
                });
            }
        }

        public void show() {
            if (View.VISIBLE != mView.getVisibility()) {
                mView.setVisibility(View.VISIBLE);
                mView.animate().translationY(0);
            }
        }
    }
}
