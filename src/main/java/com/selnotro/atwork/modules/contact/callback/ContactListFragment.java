/*
 * Runs the contact tab: a ListView whose rows are the users held in the shared static
 * contactManager, topped by header rows for recent sessions, fixed entries, organization heads,
 * pending organization applications and a title above the user rows. The selectMode argument picks
 * the behaviour: NO_SELECT browses and opens detail screens, SELECT ticks users inside
 * UserSelectActivity, and SEND_MESSAGES offers recent sessions and users as message targets. Users
 * come from a loader, organizations from OrganizationManager, and sessions from a background task.
 * Each of these paths ends in rebuildHeaders, which removes every header, detaches the adapter,
 * adds headers back in a fixed order and reattaches the adapter. Local broadcasts and visibility
 * changes start these loads again.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.dao.ChatSessionDao;
import com.selnotro.theme.model.BusEvent;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.organization.OrgApplyingCheckApi;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.component.TitleItemView;
import com.selnotro.atwork.component.UnreadImageView;
import com.selnotro.atwork.component.listview.ScrollDirectionListener;
import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.helper.StatisticsManager;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.support.FeatureConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.modules.app.activity.AppListActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.contact.cache.ContactIndexManager;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.contact.component.ContactTitleView;
import com.selnotro.atwork.modules.contact.loader.UserListLoader;
import com.selnotro.atwork.modules.friend.activity.MyFriendsActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectAction;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectedItemsHolder;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectMode;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SendMode;
import com.selnotro.atwork.modules.group.component.SelectUserHead;
import com.selnotro.atwork.modules.group.listener.ShowListItemCallback;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.home.NetworkErrorBanner;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.support.BaseTabFragment;
import com.selnotro.atwork.tab.click.NativeTabManager;
import com.selnotro.atwork.utils.Navigator;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.statusbar.StatusBarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * LoaderCallbacks delivers the user list, NetworkListener feeds the title-bar banner, and the
 * ShowListItemCallback methods keep each user's mSelect flag in step with the host's picks.
 */
public class ContactListFragment extends BaseTabFragment implements LoaderManager.LoaderCallbacks<List<User>>,
        NetworkBroadcastReceiver.NetworkListener, ShowListItemCallback {

    /**
     * Opens what a row of the recent sessions (shown when picking a message target) stands for.
     */
    interface ItemHandler {
        /**
         * Called by the click listener that showSessions attaches to each row, with the session
         * bound when that row was built.
         */
        void onItemClick(ChatSession session, View view);
    }

    private static final String TAG = ContactListFragment.class.getSimpleName();

    /**
     * Static, so every instance of this fragment shares one user set; onUsersLoaded clears and
     * refills it, and the adapter and avatar title read from it.
     */
    private static ContactIndexManager contactManager = ContactIndexManager.getInstance();
    private ContactListAdapter contactAdapter;
    private View avatarContactTitle;
    private View orgTitle;
    private View blankTitle;
    private ContactHeadView discussionHead;
    private ContactHeadView inviteHead;
    private ContactHeadView friendHead;
    /**
     * Organization heads built by buildOrgHeads; it stays null until the first organization
     * result, and onBusEvent returns early while it is null.
     */
    private List<ContactHeadView> headViews;
    private ContactHeadView serviceAppHead;

    private List<Organization> organizations;
    private ListView contactListView;
    /**
     * Read from the arguments and defaulted to NO_SELECT in onCreate; it chooses which headers are
     * added and which click listeners are bound.
     */
    private SelectMode selectMode;
    /**
     * When both this and fromContactMode are true, a tap on a user in SELECT mode returns that one
     * user and closes the host.
     */
    private boolean fromCordova;
    private boolean fromContactMode;
    private SelectAction selectAction;
    /**
     * Organization and applying heads attached in the last rebuild, kept so removeAllHeaders can
     * detach exactly those views next time.
     */
    private List<ContactHeadView> shownHeadViews;
    private View latestSessionsTitle;
    private TitleItemView moreSessionsItem;
    //消息图标
    private UnreadImageView unreadImage;
    private TextView mTitleView;
    private View contactTitleBar;
    private NetworkErrorBanner titleBarHelper;
    private ImageView searchImageView;
    /**
     * Registered in onCreate and unregistered in onDestroy; its two actions are the ones sent by
     * sendContactDataChanged and sendOrgRefresh.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CONTACT_DATA_CHANGED".equals(intent.getAction())) {
                reloadContacts();
            } else if ("REFRESH_ORGANIZATION".equals(intent.getAction())) {
                requestOrganizations();
            }
        }
    };
    /**
     * Rows of the recent sessions report their clicks here.
     */
    private final ItemHandler sessionClickHandler = new ItemHandler() {
        @Override
        public void onItemClick(ChatSession session, View view) {
            onSessionClick(session, view);
        }
    };
    private List<ChatSession> sessionModels = new ArrayList<>();
    /**
     * Result of the last applying check; loadApplyingOrgs compares a new result against it to skip
     * rebuilding when nothing changed.
     */
    private List<OrgApplyingCheckResponseJson.OrgApplyingItem> applyingOrgs = new ArrayList<>();
    private SendMode sendMode;

    /**
     * One row per filtered recent session, in sorted order; visibleSessionViews shows only a
     * prefix of it, based on sessionPage.
     */
    private List<SessionItemView> sessionViews = new ArrayList<>();
    /**
     * Heads for pending organization applications; addOrgHeaders attaches them after the
     * organization heads in NO_SELECT mode.
     */
    private List<ContactHeadView> applyingHeadViews = new ArrayList<>();
    private List<User> selectedContacts;
    /**
     * Number of taps on the "more sessions" row; 0 shows 4 sessions and each tap adds 10 more.
     */
    private int sessionPage = 0;
    // 是否处于可见状态
    private boolean visibleToUser = false;
    /**
     * Defaults to true when the argument is missing; onViewCreated reads it to show or hide the
     * title bar.
     */
    private boolean showTitleBar;

    /**
     * shownHeadViews is created here so removeAllHeaders can iterate it before the first rebuild
     * has filled it.
     */
    public ContactListFragment() {
        // Required empty public constructor
        shownHeadViews = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<List<User>> loader, List<User> users) {
        // Delegates to onUsersLoaded, which merges any preselected users before refreshing the
        // list.
        onUsersLoaded(loader, users);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, so onCreate and onDestroy run once
        // each and the receiver is registered and unregistered once.
        setRetainInstance(true);
        // Paired with unregisterDataReceiver in onDestroy; broadcasts that arrive before the views
        // exist still reach reloadContacts or requestOrganizations.
        registerDataReceiver();
        if (getArguments() != null) {
            selectMode = (SelectMode) getArguments().getSerializable("DATA_SELECTED_MODE");
            selectAction = (SelectAction) getArguments().getSerializable("DATA_SELECT_ACTION");
            fromCordova = getArguments().getBoolean("fromcordova", false);
            fromContactMode = getArguments().getBoolean("contact", false);
            sendMode = (SendMode) getArguments().getSerializable("DATA_SEND_MODE");
            // Users handed in as already picked; onUsersLoaded merges them into every loaded list
            // while this is non-null.
            selectedContacts = getArguments().getParcelableArrayList("SELECT_CONTACTS_CALLBACK");
            showTitleBar = getArguments().getBoolean("SHOW_TITLE_BAR", true);
        }
        // A missing or absent mode argument leaves selectMode null, so every later equals check
        // can rely on a non-null value.
        if (selectMode == null) {
            selectMode = SelectMode.NO_SELECT;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every header view is created here but attached only later by rebuildHeaders, so all of
        // them exist before any header path runs.
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        //标题栏
        contactTitleBar = rootView.findViewById(R.id.contact_title_bar);
        mTitleView = (TextView) contactTitleBar.findViewById(R.id.title_bar_main_title);
        //消息图标
        unreadImage = (UnreadImageView) contactTitleBar.findViewById(R.id.unread_imageview);
        searchImageView = (ImageView) contactTitleBar.findViewById(R.id.iv_search);

        titleBarHelper = new NetworkErrorBanner(contactTitleBar);

        contactListView = (ListView) rootView.findViewById(R.id.contact_list_view);

        //适配器
        boolean showSelect = SelectMode.SELECT.equals(selectMode);
        // The adapter shows selection state only in SELECT mode.
        contactAdapter = new ContactListAdapter(getActivity(), showSelect);
        //可用的联系人标题
        avatarContactTitle = new ContactTitleView(getActivity(), R.string.avatar_contact);
        //组织架构标题
        orgTitle = new ContactTitleView(getActivity(), R.string.contact_org_title);
        //最近会话头标题
        blankTitle = new ContactTitleView(getActivity(), -1);
        latestSessionsTitle = new ContactTitleView(getActivity(), R.string.latest_sessions);
        moreSessionsItem = new TitleItemView(getActivity());
        moreSessionsItem.setTitle(getResources().getString(R.string.more_chat_session));
        moreSessionsItem.setCenterLayout();
        //讨论组
        discussionHead = ContactHeadView.create(getActivity(),
                R.mipmap.icon_group_chat, getResources().getString(R.string.title_discussion));
        serviceAppHead = ContactHeadView.create(getActivity(),
                R.mipmap.icon_service_app, getResources().getString(R.string.my_service_app));
        //邀请
        inviteHead = ContactHeadView.create(getContext(), R.mipmap.icon_contact_invite, getString(R.string.contacts_invite));
        //我的好友
        friendHead = ContactHeadView.create(getContext(), R.mipmap.icon_my_friend, getString(R.string.workplus_friends));
        contactListView.setDivider(null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // showTitleBar is false only when the caller passed SHOW_TITLE_BAR as false.
        contactTitleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);

        // Clearing the applying heads makes the next applying check fail its unchanged test
        // whenever it returns items; for example, with 2 cached items the head count 0 no longer
        // matches 2, so the heads are rebuilt.
        applyingHeadViews.clear();
        requestOrganizations();

        // 先显示界面，再异步加载session 到前台
        if (SelectMode.SEND_MESSAGES.equals(selectMode)) {
            // Sessions are loaded only for the message-target picker; the views are already on
            // screen and showSessions adds the rows when the task finishes.
            loadSessions();
        }

        contactAdapter.setLineVisible(false);
        contactAdapter.setExtraEnabled(true);
        contactAdapter.setSelectionModes(fromCordova, fromContactMode);

        // The adapter is set once here; every rebuildHeaders call detaches it and sets it again
        // around its header changes.
        contactListView.setAdapter(contactAdapter);

        setupListeners();

        //监听网络状态
        titleBarHelper.registerImStatusReceiver(mActivity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Each time the fragment starts, it fetches the organization list if none is held, or asks
        // for updates if one is; both applying and update checks do nothing unless the tab is
        // visible and in NO_SELECT mode.
        super.onStart();

        //修改标题
        updateTitle();

        //获取用户所在组织
        if (CollectionUtils.isEmpty(organizations)) {
            requestOrganizations();
        } else {
            loadOrganizations();
        }
        //申请的组织
        loadApplyingOrgs();

        // Forces the user loader to run again on every start, so the list reflects changes made
        // while the fragment was stopped.
        reloadContacts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the users already held in contactManager right away, then starts the online-status
        // fetch when that feature is on.
        refreshContactList();
        loadContacts();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy so no broadcast reaches a fragment
        // that is being torn down.
        unregisterDataReceiver();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefreshData() {
        // Drops applying heads and detaches the friend and invite heads; requestOrganizations then
        // ends in buildOrgHeads, which rebuilds every header.
        applyingHeadViews.clear();
        contactListView.removeHeaderView(friendHead);
        contactListView.removeHeaderView(inviteHead);
        requestOrganizations();

    }

    @Override
    public void refreshHeadViews() {
        // Rebuilds all headers from the current organization heads without fetching anything.
        rebuildHeaders(headViews);
    }

    public void unregisterDataReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
    }

    public void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter("CONTACT_DATA_CHANGED");
        intentFilter.addAction("REFRESH_ORGANIZATION");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Any component can trigger a user reload; LocalBroadcastManager delivers it only to receivers
     * registered in this process, here dataReceiver.
     */
    public static void sendContactDataChanged(Context context) {
        Intent intent = new Intent("CONTACT_DATA_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Any component can trigger a new organization fetch through dataReceiver.
     */
    public static void sendOrgRefresh(Context context) {
        Intent intent = new Intent("REFRESH_ORGANIZATION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The status bar is reset on every visibility change, both when shown and when hidden.
        StatusBarHelper.setDefaultStatusBar(getActivity());

        // titleBarHelper is null until onCreateView has run, and the pager may call this method
        // before that.
        if (titleBarHelper != null) {
            titleBarHelper.refreshNetworkStatus(NetworkUtils.isNetworkAvailable(AtworkApplication.appContext));
        }

        // Stored before the checks below because loadApplyingOrgs and loadOrganizations do nothing
        // unless this flag is true.
        visibleToUser = isVisibleToUser;

        if (visibleToUser) {
            StatisticsManager.getInstance().onEvent(getActivity(), "CONTACT_FRAGMENT_SET_USER_VISIBLE_HINT");

            if (CollectionUtils.isEmpty(organizations)) {
                requestOrganizations();
            } else {
                loadOrganizations();
            }

            KeyboardUtil.hideKeyboard(mActivity);

            updateTabInfo();

            //申请的组织
            loadApplyingOrgs();

            OrgSettingsManager.getInstance().refreshIfStale(mActivity, 0L);
            loadContacts();
        }
    }

    private void loadContacts() {
        // Online status is fetched only when the app config turns it on.
        if (AppConfig.getInstance().isOnlineStatusEnabled()) {
            contactManager.fetchUsers(mActivity, ContactUsersCallback.create(this));
        }
    }

    void notifyAdapterChanged(List<?> users) {
        // Redraws the user rows from the adapter's current data; headers are left as they are.
        contactAdapter.notifyDataSetChanged();
    }


    /**
     * 加载未处理的申请组织
     */
    public void loadApplyingOrgs() {
        // The applying check runs only while the tab is visible and browsing, never inside a
        // picker.
        if (visibleToUser &&
                UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {

            OrgApplyingCheckApi.getInstance().checkApplying(getActivity(), new OrgApplyingCheckApi.ApplyingCheckCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    ErrorHandler.handleError(errorCode);
                }

                @Override
                public void onSuccess(List<OrgApplyingCheckResponseJson.OrgApplyingItem> orgApplyingItems) {
                    // Skips the rebuild when the result has the same size and items as the cached
                    // list and one head already exists per item; for example, cached [A, B] and
                    // result [B, A] with 2 heads returns here, while result [A] continues.
                    if (applyingOrgs.size() == orgApplyingItems.size() &&
                            applyingOrgs.containsAll(orgApplyingItems) &&
                            orgApplyingItems.size() == applyingHeadViews.size()) {
                        return;
                    }

                    // The cache is updated even when the feature flag is off, but heads are only
                    // created when it is on.
                    applyingOrgs.clear();
                    applyingOrgs.addAll(orgApplyingItems);
                    applyingHeadViews.clear();
                    if (AppConfig.getInstance().isOrgApplyingEnabled()) {
                        rebuildHeaders(headViews);
                        for (OrgApplyingCheckResponseJson.OrgApplyingItem item : orgApplyingItems) {
                            // One applying head per pending item, shown by the second rebuild
                            // through addOrgHeaders.
                            ContactHeadView headView = ContactHeadView.createApplying(mActivity, item);
                            applyingHeadViews.add(headView);
                        }
                        rebuildHeaders(headViews);
                    }
                }
            });
        }
    }

    public void loadOrganizations() {
        if (visibleToUser && UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            // The current list is passed so the manager can report whether it changed; only a
            // changed result replaces organizations and rebuilds the heads.
            OrganizationManager.getInstance().checkOrgsUpdate(getActivity(), organizations, new OrganizationManager.UpdateCheckCallback() {
                @Override
                public void onUpdateChecked(OrganizationManager.UpdateCheckResult updateCheckResult) {
                    if (updateCheckResult.changed) {
                        organizations = updateCheckResult.organizations;
                        buildOrgHeads();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode);
                }
            });
        }
    }

    /**
     * Setting the adapter again makes the ListView pick up the headers added since it was
     * detached; the null check covers calls made before an adapter exists.
     */
    private void refreshAdapter() {
        if (contactAdapter != null) {
            contactListView.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadSessions() {
        // Sessions are read on the shared ThreadPool executor; onPostExecute runs on the main
        // thread, where views may be created and headers changed.
        new AsyncTask<Void, Void, List<ChatSession>>() {

            @SuppressWarnings("unchecked")
            @Override
            protected List<ChatSession> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<ChatSession> sessions = new ArrayList<>();
                // The in-memory session store is used first; the DAO query runs only when that
                // store is empty.
                sessions.addAll(ChatDataStore.getInstance().getSessions());
                if (0 == sessions.size()) {
                    sessions.clear();
                    sessions = ChatSessionDao.getInstance().queryAllSessions();
                }

                // Filtering happens before sorting so only kept sessions are ordered, using
                // ChatSession's natural ordering.
                sessions = filterSessions(sessions);

                Collections.sort(sessions);

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return sessions;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(List<ChatSession> chatSessions) {
                showSessions(chatSessions);
            }

            // Replaces both the models and the row views, so a second load never duplicates rows;
            // each row's click goes through sessionClickHandler to onSessionClick.
            protected void showSessions(List<ChatSession> chatSessions) {
                sessionModels.clear();
                sessionViews.clear();
                sessionModels.addAll(chatSessions);
                for (ChatSession session : chatSessions) {
                    SessionItemView view = new SessionItemView(mActivity);
                    view.bindSession(session);
                    // Picker rows don't show the new-message tip that the same view shows
                    // elsewhere.
                    view.hideNewMessageTip();
                    sessionViews.add(view);
                    view.setOnClickListener(ContactFragmentItemClickListener.create(sessionClickHandler, session));
                }
                // Rebuilding makes the new session rows appear at the top, under the
                // latest-sessions title.
                rebuildHeaders(headViews);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    void onSessionClick(ChatSession session, View view) {
        // Taps only take effect when the host is UserSelectActivity; any other host ignores them.
        if (getActivity() instanceof UserSelectActivity) {
            UserSelectActivity activity = (UserSelectActivity) getActivity();
            activity.onSessionSelected(session);
        }
    }

    /**
     * Drops the session with the reserved system identifier and any session whose entry type is
     * neither To_Chat_Detail nor null, so only plain chat sessions remain as message targets.
     */
    private List<ChatSession> filterSessions(List<ChatSession> sessions) {
        List<ChatSession> filterSessions = new ArrayList<>();
        for (ChatSession session : sessions) {
            if ("workplus_system".equals(session.identifier)) {
                continue;
            }
            if (!(ChatSession.EntryType.To_Chat_Detail == session.entryType || session.entryType == null)) {
                continue;
            }
            filterSessions.add(session);
        }
        return filterSessions;
    }

    /**
     * 显示部分会话
     */
    private List<SessionItemView> visibleSessionViews() {
        //初始4个
        int itemCount = 4 + 10 * sessionPage;
        // Example: with sessionPage 1, itemCount is 14; 9 sessions are all shown, while 20
        // sessions show the first 14.
        List<SessionItemView> visible = new ArrayList<>();
        if (sessionViews.size() <= itemCount) {
            visible.addAll(sessionViews);
        } else {
            for (int i = 0; i < itemCount; ++i) {
                visible.add(sessionViews.get(i));
            }
        }
        return visible;
    }

    /**
     * 更新Tab
     */
    private void updateTabInfo() {
        NativeTabManager.getInstance().updateBadge(mActivity, AppHolder.getInstance().getTab(mActivity, mId));
    }

    private void reloadContacts() {
        // Loader id 0 is the only loader here; initLoader runs only the first time and registers
        // this fragment as its callbacks, and forceLoad makes it query again even when it already
        // holds data.
        Loader<List<User>> loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            loader = getLoaderManager().initLoader(0, null, this);
        }
        loader.forceLoad();
    }

    /**
     * removeHeaderView just returns false for a view that isn't attached, so every header that
     * could have been added is removed without tracking which ones were.
     */
    private void removeAllHeaders() {
        contactListView.removeHeaderView(latestSessionsTitle);
        for (SessionItemView view : sessionViews) {
            contactListView.removeHeaderView(view);
        }

        for (ContactHeadView view : shownHeadViews) {
            contactListView.removeHeaderView(view);
        }

        contactListView.removeHeaderView(blankTitle);
        contactListView.removeHeaderView(orgTitle);
        contactListView.removeHeaderView(moreSessionsItem);

        contactListView.removeHeaderView(discussionHead);
        // The service, invite and friend heads are removed under the same flags that control
        // whether addBaseHeaders can add them.
        if (FeatureConfig.SHOW_SERVICE_APP) {
            contactListView.removeHeaderView(serviceAppHead);
        }
        if (AppConfig.getInstance().isInviteEnabled()) {
            contactListView.removeHeaderView(inviteHead);
        }
        if (AppConfig.getInstance().isFriendEnabled()) {
            contactListView.removeHeaderView(friendHead);
        }
        // Hiding the avatar title sets it to GONE, which lets addAvatarHeaderIfNeeded attach it
        // again as the last header.
        hideAvatarHeader();
    }

    /**
     * Headers appear in the order they are added: sessions (SEND_MESSAGES only), fixed entries,
     * organization and applying heads, then the title right above the user rows.
     */
    private void rebuildHeaders(List<ContactHeadView> headViews) {
        removeAllHeaders();
        // The adapter is detached while headers change because older ListView versions reject
        // addHeaderView once an adapter is set; refreshAdapter sets it again at the end.
        contactListView.setAdapter(null);

        if (SelectMode.SEND_MESSAGES.equals(selectMode)) {
            addSessionHeaders();
        }

        addBaseHeaders();

        // Cleared only after removeAllHeaders has used it, so it now tracks just the heads
        // attached in this pass.
        shownHeadViews.clear();
        addOrgHeaders(headViews);

        addAvatarHeaderIfNeeded();

        refreshAdapter();
    }

    /**
     * The blank title is added first as a spacer and removed at the end if no entry followed it;
     * for example, in SELECT mode with friends disabled, nothing is added and the spacer goes
     * away.
     */
    private void addBaseHeaders() {
        boolean blank = false;
        contactListView.addHeaderView(blankTitle);
        if (SelectMode.NO_SELECT.equals(selectMode) || SelectMode.SEND_MESSAGES.equals(selectMode)) {
            contactListView.addHeaderView(discussionHead);
            blank = true;
        }

        if (SelectMode.NO_SELECT.equals(selectMode)) {
            if (FeatureConfig.SHOW_SERVICE_APP) {
                contactListView.addHeaderView(serviceAppHead);
                blank = true;
            }
        }
        // The friend head is added in every mode when friends are enabled; its click action
        // differs per mode in setupListeners.
        if (AppConfig.getInstance().isFriendEnabled()) {
            contactListView.addHeaderView(friendHead);
            blank = true;
        }

        boolean addInvite = false;
        if (SelectMode.NO_SELECT.equals(selectMode) && AppConfig.getInstance().isInviteEnabled()) {
            addInvite = true;
        }
        if (addInvite) {
            contactListView.addHeaderView(inviteHead);
            blank = true;
        }

        if (!blank) {
            contactListView.removeHeaderView(blankTitle);
        }
    }

    /**
     * Pickers (fromCordova or any select mode) show every organization head when
     * SHOW_ORG_IN_SELECT is on; browsing shows only heads that pass filterVisibleOrgs, and only
     * when SHOW_ORG_IN_CONTACT is on.
     */
    private void addOrgHeaders(List<ContactHeadView> headViews) {
        if (!CollectionUtils.isEmpty(headViews)) {
            if (fromCordova || !SelectMode.NO_SELECT.equals(selectMode)) {
                if (FeatureConfig.SHOW_ORG_IN_SELECT) {
                    addOrgHeaderViews(headViews);
                }
            } else {
                if (FeatureConfig.SHOW_ORG_IN_CONTACT) {
                    List<ContactHeadView> visibleOrgs = filterVisibleOrgs(headViews);
                    addOrgHeaderViews(visibleOrgs);
                }

            }
        }
        // Applying heads come after the organization heads and are also recorded in shownHeadViews
        // so the next rebuild removes them.
        if (SelectMode.NO_SELECT.equals(selectMode) && !CollectionUtils.isEmpty(applyingHeadViews) && AppConfig.getInstance().isOrgApplyingEnabled()) {
            shownHeadViews.addAll(applyingHeadViews);
            for (ContactHeadView headView : applyingHeadViews) {
                contactListView.addHeaderView(headView);
            }
        }

        if (!CollectionUtils.isEmpty(shownHeadViews)) {
            ContactHeadView headView = shownHeadViews.get(shownHeadViews.size() - 1);
        }
    }

    @NonNull
    private List<ContactHeadView> filterVisibleOrgs(List<ContactHeadView> headViews) {
        List<ContactHeadView> visibleOrgs = new ArrayList<>();
        List<ContactHeadView> hiddenHeadViews = new ArrayList<>();
        visibleOrgs.addAll(headViews);
        for (ContactHeadView headView : visibleOrgs) {
            Organization org = headView.getOrg();
            if (org == null) {
                continue;
            }

            boolean allowed = OrganizationSettingsCache.getInstance().isExternalAllowed(org.mOrgCode);
            if (!allowed) {
                hiddenHeadViews.add(headView);
            }
        }
        visibleOrgs.removeAll(hiddenHeadViews);
        return visibleOrgs;
    }

    /**
     * Records the heads for the next removal, then adds the organization section title followed by
     * each head in list order.
     */
    private void addOrgHeaderViews(List<ContactHeadView> headViews) {
        shownHeadViews.addAll(headViews);

        contactListView.addHeaderView(orgTitle);
        for (ContactHeadView view : headViews) {
            contactListView.addHeaderView(view);
        }
    }

    /**
     * Example with 20 sessions: page 0 shows 4 rows and the more item, page 1 shows 14 and the
     * more item, page 2 shows all 20 and no more item.
     */
    private void addSessionHeaders() {
        List<SessionItemView> visible = visibleSessionViews();
        // The title is added only when at least one session row follows it.
        if (visible.size() > 0) {
            contactListView.addHeaderView(latestSessionsTitle);
        }
        SessionItemView last = null;
        for (SessionItemView view : visible) {
            view.setLineVisible(true);
            contactListView.addHeaderView(view);
            last = view;
        }

        // Every row shows its divider line except the last, so the section has no line under its
        // final row.
        if (null != last) {
            last.setLineVisible(false);
        }

        if (sessionViews.size() - 0 > visible.size()) {
            contactListView.addHeaderView(moreSessionsItem);
        }
    }


    /**
     * 在运行过程中，添加一个联系人，需要将标题头添加到列表中
     */
    private void updateAvatarHeader() {
        // Both views are null until onCreateView has run, and refreshContactList can be reached
        // before that through onUsersLoaded.
        if (avatarContactTitle == null || contactListView == null) {
            return;
        }

        // With no users the title is hidden; if users exist and the title is hidden, the adapter
        // is detached, the title added and the adapter reattached; if the title is already
        // visible, nothing changes.
        if (contactManager.getUsers().size() == 0) {
            hideAvatarHeader();
        } else if (View.GONE == avatarContactTitle.getVisibility()) {
            contactListView.setAdapter(null);

            avatarContactTitle.setVisibility(View.VISIBLE);
            contactListView.addHeaderView(avatarContactTitle);
            refreshAdapter();
        }
    }

    /**
     * Called inside rebuildHeaders while the adapter is detached, so unlike updateAvatarHeader it
     * doesn't detach and reattach the adapter itself.
     */
    private void addAvatarHeaderIfNeeded() {
        if (contactManager.getUsers().size() == 0) {
            return;
        }
        if (View.GONE == avatarContactTitle.getVisibility()) {
            avatarContactTitle.setVisibility(View.VISIBLE);
            contactListView.addHeaderView(avatarContactTitle);
        }
    }

    private void hideAvatarHeader() {
        // A visibility of GONE serves as the marker that the title is not attached; both add paths
        // test it before adding.
        avatarContactTitle.setVisibility(View.GONE);
        contactListView.removeHeaderView(avatarContactTitle);
    }


    public void requestOrganizations() {
        // The result comes back through the wrapper to onOrganizationsResult.
        OrganizationManager.getInstance().storeOrganizationRecord(getActivity(), ContactFragmentResultCallback.create(this));
    }

    /**
     * result[0] must be the organization list; a null list leaves the current organizations and
     * heads unchanged.
     */
    void onOrganizationsResult(Object[] result) {
        @SuppressWarnings("unchecked")
        List<Organization> loadedOrgs = (List<Organization>) result[0];
        if (loadedOrgs != null) {
            organizations = loadedOrgs;
            // Heads are built before the two follow-up checks, and those checks may rebuild the
            // headers again on their own results.
            buildOrgHeads();
            loadApplyingOrgs();
            loadOrganizations();
        }
    }

    /**
     * A fresh list is built on every call, so heads created earlier are dropped; null
     * organizations are skipped, and every head has its click bound for the current mode.
     */
    private void buildOrgHeads() {
        headViews = null;
        headViews = new ArrayList<>();
        LogUtil.e(" size ---> " + organizations.size());


        for (final Organization org : organizations) {
            if (org == null) {
                continue;
            }
            ContactHeadView head = ContactHeadView.createWithOrg(mActivity, selectMode, org);

            bindHeadClick(head, org);
            headViews.add(head);
        }

        rebuildHeaders(headViews);

        // In any picker mode, the host is also told the full organization list with all search
        // modes.
        if (!SelectMode.NO_SELECT.equals(selectMode)) {
            UserSelectActivity.broadcastOrgChange(getActivity(), organizations, SelectUserHead.SearchMode.getAllOrgModes());
        }
    }

    public void refreshContactList() {
        // Only in SELECT mode inside UserSelectActivity: the current user is removed from the
        // shared list, and users the host reports as allowed or selected are marked selected; this
        // step only sets mSelect, it never clears it.
        if (SelectMode.SELECT.equals(selectMode)) {
            if (getActivity() instanceof UserSelectActivity) {
                UserSelectActivity activity = (UserSelectActivity) getActivity();
                activity.removeSelfFromList(contactManager.getUsers());

                List<ShowListItem> allowedItems = activity.getAllowedContacts();
                List<ShowListItem> selectedItems = activity.getSelectedContacts();
                for (User user : contactManager.getUsers()) {
                    if (allowedItems.contains(user) || selectedItems.contains(user)) {
                        user.mSelect = true;
                    }
                }
            }
        }

        // Covers calls that arrive before onCreateView has created the adapter, with the same
        // settings onViewCreated applies.
        if (contactAdapter == null) {
            contactAdapter = new ContactListAdapter(getActivity(), SelectMode.SELECT == selectMode);
            contactAdapter.setLineVisible(false);
            contactAdapter.setExtraEnabled(true);
        }
        // The adapter always gets the current shared user set, and the avatar title is then shown
        // or hidden to match its size.
        contactAdapter.setUsers(contactManager.getUsers());
        updateAvatarHeader();
    }

    private void bindHeadClick(ContactHeadView head, final Organization org) {
        // Browsing opens the organization tree; both picker modes route the click to
        // onOrgSelectClick instead.
        if (SelectMode.NO_SELECT.equals(selectMode)) {
            head.setOnClickListener(OrganizationTreeClickListener.create(this, org));
        } else if (SelectMode.SEND_MESSAGES.equals(selectMode) || SelectMode.SELECT.equals(selectMode)) {
            head.setOnClickListener(OrganizationSelectClickListener.create(this, org));
        }

    }

    void onOrgTreeClick(Organization org, View v) {
        Intent intent = EmployeeTreeActivity.newIntent(getContext(), org);
        // Opens the employee tree for the tapped organization.
        getContext().startActivity(intent);
    }

    void onOrgSelectClick(Organization org, View v) {
        // Limits the host's search to this organization's employees before the host shows its
        // tree; the cast relies on this listener being bound only in picker modes.
        UserSelectActivity.broadcastOrgChange(getActivity(), org, SelectUserHead.SearchMode.employeeOnly());

        ((UserSelectActivity) getActivity()).showContactTreeView(org);
    }

    private void setupListeners() {
        ScrollDirectionListener scrollListener = new ScrollDirectionListener() {

            @Override
            public void onScrollUp() {
                FragmentActivity activity = getActivity();
                // The isAdded and MainActivity checks keep scroll events from touching the bottom
                // bar after detaching or when hosted elsewhere.
                if (!isAdded() || !(activity instanceof MainActivity)) {
                    return;
                }
                ((MainActivity) activity).getBottomBar().hide();
            }

            @Override
            public void onScrollDown() {
                FragmentActivity activity = getActivity();
                if (!isAdded() || !(activity instanceof MainActivity)) {
                    return;
                }
                ((MainActivity) activity).getBottomBar().show();
            }
        };
        scrollListener.setListView(contactListView);
        // Scrolls below the threshold of 20 don't toggle the bottom bar.
        scrollListener.setScrollThreshold(20);
        contactListView.setOnScrollListener(scrollListener);

        if (inviteHead != null) {
            inviteHead.setOnClickListener(ContactFragmentInviteClickListener.create(this));
        }
        // Touching the list hides the keyboard.
        contactListView.setOnTouchListener(ContactFragmentTouchListener.create(this));

        moreSessionsItem.setOnClickListener(ContactFragmentMoreSessionsClickListener.create(this));
        searchImageView.setOnClickListener(ContactFragmentSearchClickListener.create(this));

        // Each mode binds its own actions: NO_SELECT opens screens, SELECT lets users be ticked,
        // and SEND_MESSAGES lets a user be picked as a message target.
        if (SelectMode.NO_SELECT.equals(selectMode)) {
            //我的好友
            friendHead.setOnClickListener(ContactFragmentFriendsClickListener.create(this));
            discussionHead.setOnClickListener(ContactFragmentDiscussionClickListener.create(this));
            serviceAppHead.setOnClickListener(ContactFragmentAppListClickListener.create(this));
            contactListView.setOnItemClickListener(ContactFragmentPersonItemListener.create(this));
        } else if (SelectMode.SELECT.equals(selectMode)) {

            // In SELECT mode, the friend head gets its action only when friends are enabled, since
            // only then can it be added.
            if (AppConfig.getInstance().isFriendEnabled()) {
                friendHead.setOnClickListener(ContactFragmentAddContactClickListener.create(this));
            }

            contactListView.setOnItemClickListener(ContactFragmentSelectUserItemListener.create(this));
        } else if (SelectMode.SEND_MESSAGES.equals(selectMode)) {
            friendHead.setOnClickListener(ContactFragmentShowFriendsClickListener.create(this));
            discussionHead.setOnClickListener(ContactFragmentShowDiscussionsClickListener.create(this));
            contactListView.setOnItemClickListener(ContactFragmentSendUserItemListener.create(this));
        }
    }

    void onEventClick(View v) {
        // Opens the configured invite URL in the web view with sharing turned off.
        String url = ApiConfig.getInstance().getInviteUrl();
        WebViewControlAction action = WebViewControlAction.newAction().setUrl(url).setNeedShare(false);

        Intent intent = WebViewActivity.createIntent(mActivity, action);
        startActivity(intent);
    }

    boolean onHeaderTouch(View v, MotionEvent event) {
        KeyboardUtil.hideKeyboard(getActivity());
        // Returning false leaves the event unconsumed, so the list still scrolls and handles taps.
        return false;
    }

    void onMoreSessionsClick(View v) {
        // Each tap shows 10 more sessions, e.g. 4 rows become 14, then 24.
        sessionPage++;
        rebuildHeaders(headViews);
    }

    void onSearchClick(View v) {
        // Search opens only when hosted by MainActivity, covering users and discussions.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.openSearch(SearchType.SEARCH_USER, SearchType.SEARCH_DISCUSSION);
        }
    }

    void onFriendsClick(View v) {
        startActivity(MyFriendsActivity.newIntent(mActivity));
    }


    void onDiscussionClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DiscussionListActivity.class);
        startActivity(intent);
    }

    void onAppListClick(View v) {
        startActivity(AppListActivity.createIntent(getActivity()));
    }

    /**
     * getItemAtPosition counts header rows; a header added with addHeaderView(View) has null data,
     * so header taps fall through the null check.
     */
    void onPersonItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getItemAtPosition(position);
        if (user != null) {
            startActivity(PersonalInfoActivity.newIntent(getActivity().getApplicationContext(), user));
        }
    }

    void onAddContactClick(View v) {
        // Switches the host's search to users across all organizations, then shows the friend
        // list.
        UserSelectActivity.broadcastAllOrgChange(getActivity(), SelectUserHead.SearchMode.userOnly());
        ((UserSelectActivity) getActivity()).showFriendsView();
    }

    void onSelectUserItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getItemAtPosition(position);
        // A null item means the tap was on a header row.
        if (user == null) {
            return;
        }

        if (getActivity() instanceof UserSelectActivity && SelectMode.SELECT.equals(selectMode)) {
            UserSelectActivity userSelectActivity = (UserSelectActivity) getActivity();
            // Single pick from Cordova: the user is returned at once through SelectedItemsHolder and the
            // screen closes with RESULT_OK.
            if (fromCordova && fromContactMode) {
                user.select();
                List<ShowListItem> items = new ArrayList<>(1);
                items.add(user);
                SelectedItemsHolder.setSelectedItems(items);
                mActivity.setResult(Activity.RESULT_OK, new Intent());
                mActivity.finish();
            } else if (user.mSelect || userSelectActivity.canSelectMore()) {
                if (user.mSelect || !userSelectActivity.isSingleContactSelected()) {
                    user.select();
                    userSelectActivity.notifyItemSelection(user);
                }
            } else {
                Navigator.showSelectLimitAlert(userSelectActivity, selectAction);
            }
        }
    }

    void onConfirmClick(View v) {
        // Same steps as onAddContactClick: search over users in all organizations, then the friend
        // list.
        UserSelectActivity.broadcastAllOrgChange(getActivity(), SelectUserHead.SearchMode.userOnly());
        ((UserSelectActivity) getActivity()).showFriendsView();
    }

    void onSelectClick(View v) {
        // Shows the host's discussion view when hosted by UserSelectActivity.
        if (getActivity() instanceof UserSelectActivity) {
            ((UserSelectActivity) getActivity()).showDiscussionView();
        }
    }

    void onSendUserItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getItemAtPosition(position);
        // Forwards the tapped user as a message target only in SEND_MESSAGES mode inside
        // UserSelectActivity; header taps give null and are ignored.
        if (user != null && getActivity() instanceof UserSelectActivity
                && SelectMode.SEND_MESSAGES.equals(selectMode)) {
            ((UserSelectActivity) getActivity()).onItemSelected(user);

        }
    }

    // Loader
    @Override
    public Loader<List<User>> onCreateLoader(int id, Bundle args) {
        // Only one loader is used, so the id and args are not checked.
        return new UserListLoader(getActivity());
    }

    public void onUsersLoaded(Loader<List<User>> loader, List<User> users) {
        // Preselected users are merged before the shared manager is replaced, so their mSelect
        // flags are part of what every instance then sees.
        users = selectedContacts != null ? mergeSelectedUsers(users, selectedContacts) : users;
        contactManager.clear();
        contactManager.addAll(users);
        refreshContactList();
    }

    @Override
    public void onLoaderReset(Loader<List<User>> loader) {

    }


    /**
     * Only called with selectedContacts set, and casts the host to UserSelectActivity. Ids match
     * ignoring case. Each selected user is passed to notifyItemSelection even when the loaded list
     * is empty.
     */
    private List<User> mergeSelectedUsers(List<User> users, List<User> selectedUsers) {
        // If either list is null, the users are returned as is and the host gets no selection
        // notices.
        if (users == null || selectedUsers == null) {
            return users;
        }
        if (users.isEmpty()) {
            for (User sUser : selectedUsers) {
                if (sUser != null) {
                    ((UserSelectActivity) getActivity()).notifyItemSelection(sUser);
                }
            }
            return users;
        }
        for (User sUser : selectedUsers) {
            if (sUser != null) {
                ((UserSelectActivity) getActivity()).notifyItemSelection(sUser);
            }
        }
        for (User user : users) {
            if (user == null) {
                continue;
            }
            for (User sUser : selectedUsers) {
                if (sUser != null) {
                    // Example: a loaded user with id "Ab" and a selected user with id "aB" match,
                    // so the loaded user gets mSelect true.
                    if (sUser.mUserId.equalsIgnoreCase(user.mUserId)) {
                        user.mSelect = true;
                    }
                }
            }
        }
        return users;
    }

    // 以下为 SelectedChangedListener 部分
    @Override
    public void onItemChecked(ShowListItem item) {
        // Ids match here with exact case, unlike mergeSelectedUsers; only the first matching user
        // changes before the refresh.
        for (User user : contactManager.getUsers()) {
            if (user.mUserId.equals(item.getId())) {
                user.mSelect = true;
                break;
            }
        }
        refreshContactList();
    }

    @Override
    public void onItemUnchecked(ShowListItem item) {
        // Clears mSelect on the first user whose id matches exactly, then refreshes so the adapter
        // redraws.
        for (User user : contactManager.getUsers()) {
            if (user.mUserId.equals(item.getId())) {
                user.mSelect = false;
                break;
            }
        }
        refreshContactList();
    }

    @Override
    public void onItemsAdded(List<? extends ShowListItem> items) {
        Vector<User> users = contactManager.getUsers();
        // Every user matching each added item is marked selected, with no early exit.
        for (ShowListItem item : items) {
            for (User user : users) {
                if (user.mUserId.equals(item.getId())) {
                    user.mSelect = true;
                }
            }
        }
        refreshContactList();
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
        // Every user matching each removed item is unmarked before one refresh for the whole
        // batch.
        Vector<User> users = contactManager.getUsers();
        for (ShowListItem item : items) {
            for (User user : users) {
                if (user.mUserId.equals(item.getId())) {
                    user.mSelect = false;
                }
            }
        }
        refreshContactList();
    }

    public List<Organization> getOrganizations() {
        // Null until the first organization result has arrived.
        return organizations;
    }

    @Override
    protected boolean onBackPressed() {
        // Back presses are not handled here and pass on.
        return false;
    }

    @Override
    public void onBusEvent(BusEvent event) {
        super.onBusEvent(event);

        // Before the views and organization heads exist, there is nothing to redraw.
        if (contactAdapter == null || headViews == null) {
            return;
        }

        contactAdapter.notifyDataSetChanged();
        // Redraws the user rows and updates each organization head's status color.
        for (ContactHeadView view : headViews) {
            view.refreshStatusColor();
        }
    }

    public String getTitleText() {
        String title = "";
        try {
            // Uses the tab's configured name, falling back to the contact string when that name is
            // empty; if the tab lookup throws a NullPointerException, the title stays empty.
            title = AppHolder.getInstance().getTab(AtworkApplication.appContext, mId).name;
            title = TextUtils.isEmpty(title) ? AtworkApplication.getResourceString(R.string.item_contact) : title;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return title;
    }

    private void updateTitle() {
        mTitleView.setText(getTitleText());
    }

    @Override
    public void onNetworkChanged(NetworkBroadcastReceiver.NetworkState networkState) {
        // Guarded because network changes can arrive before onCreateView has created the banner.
        if (titleBarHelper != null) {
            titleBarHelper.refreshNetworkStatus(networkState.hasNetwork());
        }
    }
}
