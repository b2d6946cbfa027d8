/*
 * Shows one user's profile page: name, avatar, gender and account status in the header, and below
 * it either one tab per employee record the user holds in an organization or, for an unregistered
 * user, only a mobile number. Data arrives through a chain started in onStart: the joined
 * organizations, then the matching employee records, then a fresh user record, then a combined
 * org-and-employee reload, and each step refreshes the tabs, the favorite star and the more
 * button. The lists employees and organizations and the flags isMyself, isFriend and orgLoaded are
 * shared by these asynchronous callbacks and by the click handlers for favorite, send message,
 * avatar and the more menu. The more menu's entries, and the phone-book data kept in itemGroup,
 * are rebuilt every time buildMoreItems runs, so a sync writes whatever the last build produced.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevan.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.Employee.EmployeeFetcher;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.WorkplusBottomPopDialog;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.cache.EmployeeQueryCache;
import com.selnotro.atwork.cache.OrganizationCache;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Employee.DataSchemaType;
import com.selnotro.atwork.infrastructure.model.ItemGroup;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ContactSaver;
import com.selnotro.atwork.infrastructure.support.FeatureConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.manager.model.TalkPermission;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.contact.activity.UserAvatarPreviewActivity;
import com.selnotro.atwork.modules.contact.adapter.PersonInfoPagerAdapter;
import com.selnotro.atwork.modules.contact.component.ContactInfoItemView;
import com.selnotro.atwork.modules.contact.cache.ContactIndexManager;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.EmployeePropertyUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.theme.view.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the view references bound once in onCreateView and the state that the load callbacks and
 * click handlers share; the package-private methods are the entry points left open to other
 * classes in this package.
 */
public class PersonalInfoFragment extends BaseFragment {

    private static final String TAG = PersonalInfoFragment.class.getSimpleName();

    private EmployeeViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleView;
    private TextView accountNameView;
    private TextView accountStatusView;
    private TextView colleagueView;
    private ImageView titleBarIcon;
    private ImageView favorView;
    private TextView sendMessageView;
    private TextView moreView;
    private ImageView avatarView;
    private View avatarNotOnlineBg;
    private TextView accountNotOnlineView;
    private ImageView genderView;
    private LinearLayout infoLayout;
    private View lineView;
    private View tabLineView;
    private ScrollView scrollView;

    /**
     * Set only when loadUserOrgs gets a result, even if the fragment is no longer attached; while
     * false, checkTalkPermission with no employee retries the load instead of allowing talk, and
     * canSendCard with no employee returns false.
     */
    private boolean orgLoaded = false;
    /**
     * Read from the USER_REGISTERED argument, true when absent; false switches the page to the
     * invite layout built in initUserInfo, where no loading dialog is created.
     */
    private boolean registered;
    /**
     * The same list instance is handed to the pager adapter in initViewPager, so it is only ever
     * cleared and refilled in place, never reassigned; tab i corresponds to employees.get(i).
     */
    private List<Employee> employees = new ArrayList<>();
    private List<Organization> organizations = new ArrayList<>();
    private User user;
    private PersonInfoPagerAdapter employeeAdapter;
    /**
     * Id of the shown user, copied from user in onStart; it is the key for the contact index, the
     * visibility cache and every user, friend and employee lookup here.
     */
    private String mUserId;
    /**
     * Set only in updateSelfState when the shown id is the logged-in user.
     */
    private boolean isMyself = false;
    private boolean isFriend = false;
    /**
     * Last page selected in the pager; setupTabViews selects this tab again after the adapter
     * refreshes, so a reload keeps the user on the same organization instead of jumping to the
     * first one.
     */
    private int currentTabPosition = 0;

    /**
     * Created only in initUserInfo for registered users; the talk-permission callbacks show it in
     * onChecking and dismiss it on each outcome.
     */
    private LoadingDialog loadingDialog;
    private WorkplusBottomPopDialog moreDialog;
    /**
     * Horizontal scroll of the tab strip, -1 until the first tab rebuild saves a real value.
     */
    private int savedScrollX = -1;
    /**
     * Phone-book entry for the sync action, set as a side effect of buildMoreItems from the
     * selected employee's phones and emails or from the user's name and mobile, and null when
     * nothing can be synced; doSyncContacts saves whatever the last build left here.
     */
    private ItemGroup itemGroup;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_personal_info, container, false);
        titleView = view.findViewById(R.id.title_bar_personal_title);
        accountNameView = view.findViewById(R.id.personal_info_account_name);
        titleBarIcon = view.findViewById(R.id.title_bar_personal_icon);
        favorView = view.findViewById(R.id.personal_info_favor);
        sendMessageView = view.findViewById(R.id.tv_sendMessage);
        moreView = view.findViewById(R.id.title_bar_personal_more);
        avatarView = view.findViewById(R.id.personal_info_avatar);
        avatarNotOnlineBg = view.findViewById(R.id.avatar_not_online_bg);
        genderView = view.findViewById(R.id.person_info_gender);
        colleagueView = view.findViewById(R.id.tv_read_colleague);
        accountStatusView = view.findViewById(R.id.tv_account_status);
        accountNotOnlineView = view.findViewById(R.id.tv_account_not_online);
        infoLayout = view.findViewById(R.id.personal_info_layout);
        viewPager = view.findViewById(R.id.personal_viewPager);
        lineView = view.findViewById(R.id.v_line);
        tabLayout = view.findViewById(R.id.personal_tabLayout);
        scrollView = view.findViewById(R.id.person_scroll_view);
        tabLineView = view.findViewById(R.id.personal_tabLayout_line);

        // The info rows are stacked vertically; this layout holds the fallback rows shown when
        // there are no employee tabs.
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        titleView.setText(R.string.personal_info_title);

        // getArguments must be set; DATA_USER may still be missing, in which case user is null and
        // onStart relies on mUserId alone.
        this.user = getArguments().getParcelable("DATA_USER");
        this.registered = getArguments().getBoolean("USER_REGISTERED", true);

        // The adapter is bound to the still-empty employees list; tabs appear only once a load
        // refills it and calls notifyDataSetChanged.
        initViewPager();
        // The menu is created once here; its item names and first-item colour are set again each
        // time showMoreMenu runs.
        initMoreDialog();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindClickListeners();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Nothing can be loaded without either a user object or an id; when a user is present its
        // id overrides any earlier mUserId.
        if ((null == user) && StringUtils.isEmpty(mUserId)) {
            return;
        } else {
            if (null != user) {
                mUserId = user.mUserId;
            }
        }

        // Only registered users are looked up in the local cache, whose copy replaces the argument
        // when present, and only they get the filled star when their id is already in the contact
        // index.
        if (registered) {
            User userCached = UserCache.getInstance().getUser(mUserId);
            if (null != userCached) {
                user = userCached;
            }

            if (ContactIndexManager.getInstance().containsKey(mUserId)) {
                favorView.setImageResource(R.mipmap.icon_fav_hover);
            }
        }

        // onStart runs each time the fragment becomes visible again, so returning to the page
        // restarts the whole load chain.
        initUserInfo();
    }

    private void initViewPager() {
        employeeAdapter = new PersonInfoPagerAdapter(this, employees);
        viewPager.setAdapter(employeeAdapter);

        // setupWithViewPager creates one tab per adapter page; scrollable mode lets many
        // organization tabs overflow sideways instead of being squeezed.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tapped tab and hands setFirstChild the page view tagged
                // TAG plus the tab position, the tagging scheme every page lookup here relies on.
                viewPager.setCurrentItem(tab.getPosition());
                viewPager.setFirstChild(viewPager.findViewWithTag(EmployeeViewPager.TAG + tab.getPosition()));
                if (null != tab.getCustomView()) {
                    TextView titleView = tab.getCustomView().findViewById(R.id.tv_custom);
                    titleView.setTextColor(ThemeColors.getTabSelectedColor());
                }
                // The send-card and sync entries depend on which employee is selected, so the more
                // button's visibility is rechecked on every tab change.
                refreshMoreVisibility();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (null != tab.getCustomView()) {
                    TextView titleView = tab.getCustomView().findViewById(R.id.tv_custom);
                    titleView.setTextColor(ThemeColors.getTabNormalColor());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (null != tab.getCustomView()) {
                    TextView titleView = tab.getCustomView().findViewById(R.id.tv_custom);
                    titleView.setTextColor(ThemeColors.getTabSelectedColor());
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so setupTabViews can reselect the same tab after the next reload.
                currentTabPosition = position;
                viewPager.setFirstChild(viewPager.findViewWithTag(EmployeeViewPager.TAG + position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initMoreDialog() {
        moreDialog = new WorkplusBottomPopDialog();
        moreDialog.setItemListener(PersonalInfoSearchListener.create(this));
    }

    /**
     * Dispatches on the visible text of the chosen item, compared with the same localized strings
     * that buildMoreItems added, so the two must stay in step; the menu is dismissed first
     * whatever was chosen.
     */
    void handleMoreAction(final String action) {
        moreDialog.dismiss();
        if (mActivity.getResources().getString(R.string.add_to_friend).equals(action)) {
            // Adding a friend needs the user's domain, so a missing user stops here with only a
            // log line.
            if (null == user) {
                LogUtil.d(TAG, "user is null");
                return;
            }

            // The add-friend page address comes from the configured format, filled with the user
            // id first and the domain id second, and opens in a web view without its title bar.
            String url = String.format(ApiConfig.getInstance().getAddFriendFormat(), mUserId, user.mDomainId);

            WebViewControlAction webViewAction = WebViewControlAction.newAction()
                    .setUrl(url)
                    .setHideTitle(true);

            Intent intent = WebViewActivity.createIntent(getActivity(), webViewAction);
            getActivity().startActivity(intent);

        } else if (getResources().getString(R.string.dismiss_to_friend).equals(action)) {
            // Dismissing needs confirmation; only the positive button is wired, through
            // PersonalInfoHolderListener.
            new com.selnotro.atwork.component.alertdialog.CommonAlertDialog(getContext(), com.selnotro.atwork.component.alertdialog.CommonAlertDialog.Style.SIMPLE)
                    .setContentRes(R.string.ask_to_dismiss_friend)
                    .setPositiveListener(PersonalInfoHolderListener.create(this)).show();

        } else if (getResources().getString(R.string.send_my_card).equals(action)) {
            // The card is created from the logged-in user's id, domain, display name and avatar,
            // together with a ChatMessage holding the shown user; the user picker in SEND_CARD
            // mode then chooses the recipients.
            AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User currentUser) {
                    ChatMessage message = new ChatMessage();
                    message.setUser(user);
                    BusinessCardChatMessage chatMessage = BusinessCardChatMessage.create(message, currentUser.mUserId, currentUser.mDomainId, currentUser.getShowName(), currentUser.mAvatar, ChatType.User, MessageBodyType.Share, BusinessCardChatMessage.ChatBodyType.BusinessCard);

                    List<ChatPostMessage> list = new ArrayList<>();
                    list.add(chatMessage);
                    Intent intent = UserSelectActivity.createSendMessagesIntent(AtworkApplication.appContext, UserSelectActivity.SendMode.SEND_CARD, true);
                    // The list is an ArrayList, which is Serializable, so this cast holds and the
                    // messages travel as an intent extra.
                    intent.putExtra("DATA_SEND_MESSAGES", (Serializable) list);
                    startActivity(intent);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });


        } else if (getResources().getString(R.string.invite_join_my_org).equals(action)) {
            // Inviting needs talk permission on the selected employee; on allow the organization
            // chooser opens, and every outcome dismisses the loading dialog whether or not
            // onChecking showed it.
            checkTalkPermission(new EmployeeManager.TalkPermissionCallback() {
                @Override
                public void onTalkPermission(TalkPermission talkPermission) {
                    if (TalkPermission.CAN_TALK == talkPermission) {
                        showOrganizationChooser();
                        loadingDialog.dismiss();

                    } else if (TalkPermission.CANNOT_TALK == talkPermission) {
                        // The org-specific value for the selected employee's organization is
                        // passed as the tip; showCannotTalkAlert falls back to the default text
                        // when it is empty.
                        showCannotTalkAlert(OrganizationSettingsCache.getInstance().getLoginPageColor(AtworkApplication.appContext, getSelectedEmployee().orgCode));
                        loadingDialog.dismiss();
                    } else {
                        toast(R.string.network_not_avaluable);
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onChecking() {
                    loadingDialog.show();
                }
            });
        } else if (getResources().getString(R.string.sync_contact_to_mobile).equals(action)) {
            syncContacts();
        }
    }

    /**
     * Shows the loading dialog while UserManager is called with the user's domain and id; on
     * success the toast appears only if the fragment is still attached, and refreshFavor rechecks
     * the friendship so the star and the menu entries follow the new state.
     */
    void dismissFriend(DialogCallbacks dialogCallbacks) {
        loadingDialog.show();
        UserManager.getInstance().fetchUserByUsername(getActivity(), user.mDomainId, mUserId, new UserManager.SuccessCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ToastUtils.showToast(R.string.dismiss_friend_fail);
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                if (isAdded()) {
                    ToastUtils.showToast(R.string.dismiss_friend_success);
                    refreshFavor();
                }
            }
        });
    }

    /**
     * Lists the login user's cached organizations by name; an organization with no name leaves a
     * null slot so positions still line up with the list passed along. With no organizations
     * nothing is shown.
     */
    private void showOrganizationChooser() {
        List<Organization> organizations = OrganizationCache.getInstance().queryOrganizations(getActivity());
        String[] names = new String[organizations.size()];
        for (int i = 0; i < organizations.size(); i++) {
            Organization organization = organizations.get(i);
            if (null != organization && !StringUtils.isEmpty(organization.mName)) {
                names[i] = organization.mName;
            }
        }
        if (names.length == 0) {
            return;
        }
        showOrgChooser(names, organizations);
    }

    private void initUserInfo() {
        // Registered users get the full header and start the load chain through updateSelfState.
        if (registered) {
            loadingDialog = new LoadingDialog(getActivity());
            bindUserInfo();
            updateSelfState();
        } else {
            // An unregistered user has only a name and a mobile: menu, star and colleague link are
            // hidden and the bottom button becomes an SMS invitation, handled in
            // onSendMessageClick.
            moreView.setVisibility(View.GONE);
            favorView.setVisibility(View.GONE);
            colleagueView.setVisibility(View.GONE);
            sendMessageView.setVisibility(View.VISIBLE);

            sendMessageView.setText(getResources().getString(R.string.personal_invite_by_send_msg));
            accountNameView.setText(user.mName);
            showMobileInfo();
        }
    }

    private void bindUserInfo() {
        // Falls back to the mobile number when no display name is set.
        accountNameView.setText(TextUtils.isEmpty(user.getShowName()) ? user.mMobile : user.getShowName());
        bindAvatar();
        // Hidden first so that any gender other than male or female, or the feature being off,
        // leaves no icon; this matters because bindUserInfo runs again after the fresh user record
        // arrives.
        genderView.setVisibility(View.GONE);
        if (FeatureConfig.sInstance.genderEnabled) {
            if ("male".equalsIgnoreCase(user.mGender)) {
                genderView.setBackgroundResource(R.mipmap.icon_gender_male);
                genderView.setVisibility(View.VISIBLE);
            }
            if ("female".equalsIgnoreCase(user.mGender)) {
                genderView.setBackgroundResource(R.mipmap.icon_gender_female);
                genderView.setVisibility(View.VISIBLE);
            }
        }
        updateAccountStatus();
    }

    private void updateSelfState() {
        // On the logged-in user's own profile the send button and star are hidden and the bottom
        // padding set to 10 pixels.
        if (!TextUtils.isEmpty(mUserId) && User.isLoginUser(getActivity(), mUserId)) {
            sendMessageView.setVisibility(View.GONE);

            scrollView.setPadding(0, 0, 0, 10);
            favorView.setVisibility(View.GONE);
            isMyself = true;
        }

        // Runs for every registered user, own profile included; the joined organizations are
        // handed to ContactListLoadListener.
        OrganizationManager.getInstance().loadJoinedOrganizations(mUserId, ContactListLoadListener.create(this));
    }

    /**
     * Appends without clearing, so each pass adds to the organizations already held; the org codes
     * of the whole list then drive the employee search, whose result goes to
     * ContactSyncListListener.
     */
    void onOrganizationsLoaded(List<Organization> result) {
        organizations.addAll(result);
        loadEmployees();
    }

    private void loadEmployees() {
        EmployeeQueryCache.getInstance().searchEmployees(mUserId, Organization.getOrgCodes(organizations), ContactSyncListListener.create(this));
    }

    void onEmployeesLoaded(List<Employee> result) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            employees.clear();
            employees.addAll(result);

            // Each employee takes the name and logo of the first organization whose code matches
            // its org code ignoring case; for example an employee with orgCode "abc" takes the
            // details of an organization coded "ABC". Employees with no match keep what they had.
            for (Employee employee : employees) {
                for (Organization organization : organizations) {
                    if (organization.mOrgCode.equalsIgnoreCase(employee.orgCode)) {
                        employee.setOrgInfo(organization.mName, organization.mLogo);
                        break;
                    }
                }
            }
            Collections.sort(employees);

            // Tabs and star are refreshed before the fresh user record is requested, and that
            // request in turn triggers loadUserOrgs.
            refreshContent();
            loadUserDetail();
        }
    }

    private void refreshFavor() {
        // The own profile never shows the star; for anyone else the friendship is checked
        // asynchronously and answered through ContactToggleListener.
        if (isMyself) {
            favorView.setVisibility(View.GONE);
            refreshMoreVisibility();
        } else {
            UserManager.getInstance().checkFriendship(mUserId, ContactToggleListener.create(this));
        }
    }

    void onFriendStatusChanged(boolean isFriend) {
        if (isAdded()) {
            // The star stays hidden only for a non-friend who belongs to no loaded organization;
            // isFriend is stored before the menu is rechecked because buildMoreItems picks the add
            // or dismiss entry from it.
            if (!isFriend && CollectionUtils.isEmpty(organizations)) {
                favorView.setVisibility(View.GONE);
            } else {
                favorView.setVisibility(View.VISIBLE);
            }
            this.isFriend = isFriend;
            refreshMoreVisibility();
        }
    }

    private void refreshMoreVisibility() {
        // Building the list here also rebuilds itemGroup as a side effect, so every visibility
        // check refreshes the sync data.
        if (isMyself || CollectionUtils.isEmpty(buildMoreItems())) {
            moreView.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshContent() {
        refreshFavor();
        updateTabContent();
    }

    private void updateTabContent() {
        // With no employee records the tab strip, divider and pager are hidden and infoLayout
        // shows instead; otherwise the reverse.
        if (CollectionUtils.isEmpty(employees)) {
            setContentVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            setContentVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            Collections.sort(employees);
            // The strip's horizontal scroll is saved and restored around the tab rebuild so the
            // visible tabs do not jump back to the start.
            savedScrollX = tabLayout.getScrollX();
            employeeAdapter.notifyDataSetChanged();
            setupTabViews();
            tabLayout.scrollTo(savedScrollX, 0);
            // A follow-up runnable is posted on the pager 500 ms later.
            viewPager.postDelayed(ContactSyncRunnable.create(this), 500);
        }
    }

    void refreshCurrentPage() {
        // Points the pager again at the page view tagged with the current item, the same lookup
        // the tab and page listeners use.
        viewPager.setFirstChild(viewPager.findViewWithTag(EmployeeViewPager.TAG + viewPager.getCurrentItem()));
    }

    private void setupTabViews() {
        // Every tab gets the adapter's custom view for its index, since setupWithViewPager
        // recreated them without one; selecting the tab at currentTabPosition fires onTabSelected,
        // which recolours its title.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                tab.setCustomView(employeeAdapter.createTabView(getActivity(), i));
                if (currentTabPosition == i) {
                    //选中之前所在的 tab
                    tab.select();
                }
            }
        }
    }

    /**
     * Tab strip, divider and pager always change visibility together.
     */
    private void setContentVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
        lineView.setVisibility(visibility);
        viewPager.setVisibility(visibility);
    }

    private void loadUserOrgs() {
        // Reloads both lists in one call: they are replaced only when at least one employee comes
        // back, otherwise the earlier lists stay; the page is refreshed either way while attached.
        EmployeeManager.getInstance().loadOrgAndEmployeeList(getActivity(), mUserId, new EmployeeManager.OrgEmployeeListener() {
            @Override
            public void onOrgAndEmployeesLoaded(List<Organization> orgs, List<Employee> employees) {
                if (isAdded()) {
                    if (!CollectionUtils.isEmpty(employees)) {
                        PersonalInfoFragment.this.employees.clear();
                        PersonalInfoFragment.this.organizations.clear();
                        PersonalInfoFragment.this.employees.addAll(employees);
                        PersonalInfoFragment.this.organizations.addAll(orgs);
                        Collections.sort(PersonalInfoFragment.this.employees);
                    }
                    refreshContent();
                }
                // Set even when the fragment is detached; on failure nothing changes, so orgLoaded
                // keeps its previous value.
                orgLoaded = true;
            }

            @Override
            public void onOrgEmployeesFailed() {
            }
        });
    }

    private void bindAvatar() {
        // Only an ACTIVATED account loads its picture, circular with the default photo as
        // placeholder; any other status shows the not-initialized image and leaves the colour
        // filter as it was.
        if ("ACTIVATED".equalsIgnoreCase(user.mStatus)) {
            applyAvatarGrayFilter();
            ImageLoader.displayImage(user.mAvatar, avatarView, ImageLoader.circleOptions(R.mipmap.default_photo, -1));
        } else {
            avatarView.setImageResource(R.mipmap.avatar_not_initialize);
        }
    }

    private void applyAvatarGrayFilter() {
        // Saturation 0 removes all colour, so the avatar turns grayscale when visibility tracking
        // is on and this user is marked not visible; otherwise any earlier filter is cleared.
        if (AppConfig.getInstance().isContactVisibilityEnabled()
                && !ContactVisibilityCache.getInstance().isVisible(mUserId)) {

            //黑白滤镜
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            avatarView.setColorFilter(filter);
        } else {
            avatarView.clearColorFilter();
        }
    }

    private void updateAccountStatus() {
        // For an active account or one with no status, the status label is made INVISIBLE, keeping
        // its space, and the not-online label shows only when visibility tracking is on and the
        // user is not visible; any other status shows the status label and hides the not-online
        // one.
        if ("ACTIVATED".equalsIgnoreCase(user.mStatus) || StringUtils.isEmpty(user.mStatus)) {
            accountStatusView.setVisibility(View.INVISIBLE);
            accountNotOnlineView.setVisibility(!AppConfig.getInstance().isContactVisibilityEnabled() || ContactVisibilityCache.getInstance().isVisible(mUserId) ? View.GONE : View.VISIBLE);
        } else {
            accountStatusView.setVisibility(View.VISIBLE);
            accountNotOnlineView.setVisibility(View.GONE);
        }
    }

    private void loadUserDetail() {
        // On success the fetched user replaces the field and is saved, and its online flag updates
        // the visibility cache before the header is rebound, so the gray filter and not-online
        // label use the fresh value. Organizations and employees then reload and chat screens are
        // told to refresh with the new user data; errors go only to ErrorHandler.
        UserManager.getInstance().refreshUser(getContext(), mUserId, user.mDomainId, new UserApi.UserErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Object... result) {
                user = (User) result[0];

                UserManager.getInstance().saveUser(user);
                ContactVisibilityCache.getInstance().setVisible(user.mUserId, user.isOnline());
                bindUserInfo();
                loadUserOrgs();
                ChatHelper.refreshMessageList();
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("refresh_chat_info"));
                ChatHelper.updateUserInfo(mActivity, user);
            }
        });
    }

    private void bindClickListeners() {
        moreView.setOnClickListener(PersonalInfoMoreClickListener.create(this));
        favorView.setOnClickListener(PersonalInfoFavorClickListener.create(this));
        titleBarIcon.setOnClickListener(PersonalInfoBackClickListener.create(this));
        sendMessageView.setOnClickListener(PersonalInfoSendMessageClickListener.create(this));
        avatarView.setOnClickListener(PersonalInfoAvatarClickListener.create(this));
        colleagueView.setOnClickListener(PersonalInfoColleagueClickListener.getInstance());
    }

    /**
     * The colleague label takes the tap so it does not reach the rows behind it; it has no action
     * of its own.
     */
    static void onColleagueClick(View v) {
    }

    /**
     * A tap that KeyboardUtil.isFastClick judges too close to the previous one, with 2000 passed
     * as the window, is ignored so the menu cannot open twice.
     */
    void onMoreClick(View v) {
        // 快速双击处理
        if (KeyboardUtil.isFastClick(2000)) {
            return;
        }

        showMoreMenu();
    }

    void onFavorClick(View v) {
        // A user already in the contact index is removed straight away; adding needs talk
        // permission on the selected employee, except with no employee record, where the user is
        // added directly.
        if (ContactIndexManager.getInstance().containsKey(mUserId)) {
            removeFromContacts();
        } else {
            Employee employee = getSelectedEmployee();
            if (null == employee) {
                addToContacts();
            } else {
                EmployeeManager.getInstance().checkTalkPermission(getActivity(), employee, new EmployeeManager.TalkPermissionCallback() {
                    @Override
                    public void onTalkPermission(TalkPermission talkPermission) {
                        if (TalkPermission.CAN_TALK == talkPermission) {
                            addToContacts();
                            loadingDialog.dismiss();
                        } else if (TalkPermission.CANNOT_TALK == talkPermission) {
                            showCannotTalkAlert(OrganizationSettingsCache.getInstance().getLoginPageColor(AtworkApplication.appContext, getSelectedEmployee().orgCode));
                            loadingDialog.dismiss();
                        } else {
                            toast(R.string.network_not_avaluable);
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onChecking() {
                        loadingDialog.show();
                    }
                });
            }
        }
    }

    void onBackClick(View v) {
        finish();
    }

    void onSendMessageClick(View v) {
        // A registered user is messaged only after the talk-permission check allows it.
        if (registered) {
            checkTalkPermission(new EmployeeManager.TalkPermissionCallback() {
                @Override
                public void onTalkPermission(TalkPermission talkPermission) {
                    if (TalkPermission.CAN_TALK == talkPermission) {
                        openChat();
                        loadingDialog.dismiss();
                    } else if (TalkPermission.CANNOT_TALK == talkPermission) {
                        showCannotTalkAlert(OrganizationSettingsCache.getInstance().getLoginPageColor(AtworkApplication.appContext, getSelectedEmployee().orgCode));
                        loadingDialog.dismiss();
                    } else {
                        toast(R.string.network_not_avaluable);
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onChecking() {
                    loadingDialog.show();
                }
            });
        } else {
            // For an unregistered user an SMS invitation to their mobile is composed from the app
            // name and the domain's address; without domain settings nothing happens.
            DomainSettings domainSettings = AtworkApplication.getDomainSettings();
            if (domainSettings != null) {
                CameraUtil.sendSms(mActivity, user.mMobile, getString(R.string.using_send_msg, getString(R.string.app_name), domainSettings.workplusUrl));
            }
        }
    }

    void onAvatarClick(View v) {
        // The preview opens only for an active account with an avatar set, the same case in which
        // bindAvatar loads the picture.
        if (!StringUtils.isEmpty(user.mAvatar) && "ACTIVATED".equalsIgnoreCase(user.mStatus)) {
            startActivity(UserAvatarPreviewActivity.newIntent(getActivity(), user.mAvatar));
        }
    }

    private void checkTalkPermission(EmployeeManager.TalkPermissionCallback callback) {
        // With no employee record, talk is allowed once loadUserOrgs has finished; before that the
        // user is told the network is unavailable, the load starts again and the callback is not
        // called at all.
        Employee employee = getSelectedEmployee();
        if (null == employee) {
            if (orgLoaded) {
                callback.onTalkPermission(TalkPermission.CAN_TALK);
            } else {
                toast(R.string.network_not_avaluable);
                loadUserOrgs();
            }
        } else {
            EmployeeManager.getInstance().checkTalkPermission(getActivity(), employee, callback);
        }
    }

    private void openChat() {
        // For the chat screen's special id the caller gets RESULT_OK and this screen closes
        // instead of a new chat being opened.
        if (mUserId.equals(ChatDetailActivity.SPECIAL_ID)) {
            getActivity().setResult(Activity.RESULT_OK);
            finish();
        } else {
            // The session is entered before the chat screen starts.
            ChatItemBuilder builder = ChatItemBuilder.fromListItem(SessionType.User, user);
            ChatDataStore.getInstance().enterSession(builder);
            startActivity(ChatDetailActivity.getIntent(getActivity(), mUserId));
        }
    }

    private void showMoreMenu() {
        // Item names are set fresh each time. Only the dismiss-friend entry is coloured red, and
        // it can only be first because buildMoreItems adds the friend entry before any other; any
        // other first item gets the normal text colour.
        List<String> items = buildMoreItems();

        moreDialog.setItemNames(items.toArray(new String[]{}));

        if (!CollectionUtils.isEmpty(items)) {
            if (getString(R.string.dismiss_to_friend).equals(items.get(0))) {
                moreDialog.setItemColor(0, ContextCompat.getColor(getActivity(), R.color.red_lock));
            } else {
                moreDialog.setItemColor(0, ContextCompat.getColor(getActivity(), R.color.common_text_color));
            }

            if (isAdded()) {
                moreDialog.show(getChildFragmentManager(), "show_more");
            }
        }
    }

    @NonNull
    private List<String> buildMoreItems() {
        // Turns false when no phone data can be found for the phone-book sync, which removes that
        // entry below.
        boolean canSync = true;

        List<String> items = new ArrayList<>();
        // The own profile offers only syncing, and itemGroup is not rebuilt in this branch, so it
        // keeps whatever an earlier build left.
        if (isMyself) {
            items.add(getString(R.string.sync_contact_to_mobile));
        } else {
            // The two friend entries exclude each other: dismiss when already a friend, add
            // otherwise.
            if (AppConfig.getInstance().isFriendEnabled()) {
                if (isFriend) {
                    items.add(getString(R.string.dismiss_to_friend));
                } else {
                    items.add(getString(R.string.add_to_friend));
                }
            }
            if (AppConfig.getInstance().isInviteEnabled()) {
                items.add(getString(R.string.invite_join_my_org));
            }
            if (canSendCard()) {
                items.add(getString(R.string.send_my_card));
            }
            // A negative sync mode hides syncing; zero or more offers it, provided phone data
            // exists.
            if (AppConfig.getInstance().getContactSyncMode() >= 0) {
                items.add(getString(R.string.sync_contact_to_mobile));

                // Without employee records the sync uses the user's display name and mobile; with
                // no mobile the entry is dropped.
                if (CollectionUtils.isEmpty(employees)) {
                    if (!StringUtils.isEmpty(user.mMobile)) {
                        itemGroup = new ItemGroup(user.getShowName(), user.mMobile);
                    } else {
                        canSync = false;
                    }

                    // Also inside this branch: with no employee records and no current org for the
                    // login user, the invite entry is removed again.
                    if (StringUtils.isEmpty(OrgManager.getInstance().getCurrentOrgCode(getActivity()))) {
                        items.remove(getString(R.string.invite_join_my_org));
                    }
                } else {
                    // With employees, the selected tab's employee must have at least one phone
                    // number; emails are added when present, an empty list otherwise.
                    Employee employee = getSelectedEmployee();
                    if (null != employee) {
                        List<String> phoneList = EmployeePropertyUtils.getPhoneList(employee);
                        if (!CollectionUtils.isEmpty(phoneList)) {
                            List<String> emailList = new ArrayList<>();
                            List<String> employeeEmails = EmployeePropertyUtils.getEmailList(employee);
                            if (!CollectionUtils.isEmpty(employeeEmails)) {
                                emailList.addAll(employeeEmails);
                            }
                            itemGroup = new ItemGroup(employee.getShowName(), phoneList, emailList);
                        } else {
                            canSync = false;
                        }
                    } else {
                        canSync = false;
                    }
                }

                // itemGroup is cleared whenever the entry is dropped, so data from an earlier
                // build cannot be synced.
                if (!canSync) {
                    items.remove(getString(R.string.sync_contact_to_mobile));
                    itemGroup = null;
                }
            }
        }

        return items;
    }

    private boolean canSendCard() {
        // With no employee record a card can be sent only after the org load has finished; with
        // one, it is blocked only when the employee's organization is restricted and the employee
        // is senior, both together.
        boolean canSend = true;
        Employee employee = getSelectedEmployee();
        if (null == employee) {
            canSend = orgLoaded;
        } else if (OrganizationSettingsCache.getInstance().isRestricted(employee.orgCode) && employee.senior) {
            canSend = false;
        }
        return canSend;
    }

    @Nullable
    private Employee getSelectedEmployee() {
        Employee employee = null;
        if (!CollectionUtils.isEmpty(employees)) {
            int index = tabLayout.getSelectedTabPosition();
            index = -1 == index ? 0 : index;
            employee = employees.get(index);
        }
        return employee;
    }

    private void showOrgChooser(String[] names, List<Organization> organizations) {
        // A fresh chooser each time, shown under the same fragment tag as the more menu; the
        // select listener gets the organization list to map the chosen name back.
        WorkplusBottomPopDialog orgDialog = new WorkplusBottomPopDialog();
        orgDialog.setItemNames(names);
        orgDialog.setItemListener(PersonalInfoSelectListener.create(this, organizations, orgDialog));
        orgDialog.show(getChildFragmentManager(), "show_more");
    }

    /**
     * Takes the first organization whose name equals the chosen text, so two organizations with
     * the same name resolve to the first; with no match nothing is sent.
     */
    void sendOrgInvite(List organizations, WorkplusBottomPopDialog dialog, String text) {
        AtworkApplication.getLoginUser(new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User userLoaded) {
                for (Object item : organizations) {
                    Organization organization = (Organization) item;
                    if (organization.mName.equals(text)) {
                        final ChatMessage message = new ChatMessage();
                        message.setOrganization(organization);

                        // The login user's employee record in that organization supplies the
                        // inviter name used in the invite text and on the message.
                        EmployeeManager.getInstance().fetchEmployee(mActivity, userLoaded.mUserId, organization.mOrgCode, new EmployeeFetcher.EmployeeResultListener() {
                            @Override
                            public void onResult(@NonNull Employee employee) {
                                message.mDescription = EmployeeManager.getInstance().buildInviteText(mActivity, organization.mOwner, organization.mName, userLoaded.mUserId, employee.getShowName());
                                message.mOrgInviterName = employee.getShowName();

                                ChatPostMessage chatMessage = BusinessCardChatMessage.create(message, userLoaded.mUserId, userLoaded.mDomainId, userLoaded.getShowName(), userLoaded.mAvatar, ChatType.User, MessageBodyType.Share, BusinessCardChatMessage.ChatBodyType.OrgInviteBody);
                                // The message is addressed from the login user to the shown user
                                // in the shown user's domain, then the chat opens with it passed
                                // along as a one-item list.
                                chatMessage.prepareToSend(mActivity, userLoaded.mUserId, mUserId, user.mDomainId, ChatType.User, ChatType.User, chatMessage.mBodyType, null, user, userLoaded.getShowName(), userLoaded.mAvatar);

                                List<ChatPostMessage> list = new ArrayList<>();
                                list.add(chatMessage);

                                ChatItemBuilder builder = ChatItemBuilder.fromListItem(SessionType.User, user);
                                ChatDataStore.getInstance().enterSession(builder);
                                startActivity(ChatDetailActivity.getIntent(mActivity, mUserId, list));

                                // The chooser closes only on success; on errors it stays open.
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                ErrorHandler.handleError(errorCode, errorMsg);
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * The user's org allows no talk with this contact: says so, with the org's own tip when it
     * has one.
     */
    void showCannotTalkAlert(String tip) {
        // hideLeftButton leaves a single button to close the alert.
        new CommonAlertDialog(mActivity, CommonAlertDialog.Style.SIMPLE)
                .setContentText(StringUtils.isEmpty(tip) ? getString(R.string.cannot_talk_tip) : tip)
                .hideLeftButton()
                .show();
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the screen directly and returns false to BaseFragment.
        finish();
        return false;
    }

    private void syncContacts() {
        // Write permission is requested first and read only after it is granted; a denial at
        // either step shows the denied permission and stops the sync.
        PermissionManager.getInstance().requestPermissions(this, new String[]{
                Manifest.permission.WRITE_CONTACTS}, new PermissionCallback() {
            @Override
            public void onAllPermissionsGranted() {
                PermissionManager.getInstance().requestPermissions(PersonalInfoFragment.this, new String[]{
                        Manifest.permission.READ_CONTACTS}, new PermissionCallback() {
                    @Override
                    public void onAllPermissionsGranted() {
                        doSyncContacts();
                    }

                    @Override
                    public void onPermissionDenied(String deniedPermission) {
                        KeyboardUtil.showPermissionDenied(getContext(), deniedPermission);
                    }
                });
            }

            @Override
            public void onPermissionDenied(String deniedPermission) {
                KeyboardUtil.showPermissionDenied(getContext(), deniedPermission);
            }
        });
    }

    private void doSyncContacts() {
        // Saves the itemGroup left by the last buildMoreItems run, normally the one showMoreMenu
        // made just before the item was chosen.
        ContactSaver contactSaver = new ContactSaver(getActivity().getContentResolver());
        boolean result = contactSaver.saveContact(itemGroup);
        if (result) {
            ToastUtils.showToast(getResources().getString(R.string.sync_success));
        } else {
            ToastUtils.showToast(getResources().getString(R.string.sync_fail));
        }
    }

    private void removeFromContacts() {
        // On success the local contact index drops the user and the star turns off, with the toast
        // skipped once detached; an error that ErrorHandler does not handle shows the database
        // error toast.
        UserManager.getInstance().setUserFavorite(mActivity, user, false, new UserApi.UserResultCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!ErrorHandler.handleError(errorCode, errorMsg)) {
                    ToastUtils.showToast(R.string.database_error);
                }
            }

            @Override
            public void success() {
                ContactIndexManager.getInstance().remove(user);
                if (getActivity() != null) {
                    ToastUtils.showToast(getResources().getString(R.string.contact_remove_success));
                }
                favorView.setImageResource(R.mipmap.icon_fav_off);
            }
        });
    }

    private void addToContacts() {
        // Mirrors removeFromContacts: on success the index gains the user and the star is filled.
        UserManager.getInstance().setUserFavorite(mActivity, user, true, new UserApi.UserResultCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!ErrorHandler.handleError(errorCode, errorMsg)) {
                    ToastUtils.showToast(R.string.database_error);
                }
            }

            @Override
            public void success() {
                ContactIndexManager.getInstance().add(user);
                ToastUtils.showToast(R.string.contact_add_success);
                favorView.setImageResource(R.mipmap.icon_fav_hover);
            }
        });
    }

    private void showMobileInfo() {
        // Only the mobile is listed, as a non-operable item under the mobile label; with no mobile
        // the layout stays empty after being cleared.
        if (null != infoLayout) {
            infoLayout.removeAllViews();
        }

        if (!TextUtils.isEmpty(user.mMobile)) {
            ContactInfoItem infoItem = new ContactInfoItem();
            infoItem.type = DataSchemaType.MOBILE_PHONE.toString();
            infoItem.mOpsable = false;
            infoItem.mAlias = getString(R.string.personal_info_mobile);
            addContactInfoItem(infoItem, user.mMobile);
        }
    }

    private void addContactInfoItem(ContactInfoItem infoItem, String infoValue) {
        // Makes infoLayout visible, adds the item at wrap-content size and wires its action by
        // type.
        infoLayout.setVisibility(View.VISIBLE);
        ContactInfoItemView itemView = new ContactInfoItemView(mActivity);
        itemView.setInfoData(infoItem, infoValue);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(itemView, layoutParams);
        bindInfoItemAction(itemView, infoItem, infoValue);
    }

    private void bindInfoItemAction(ContactInfoItemView item, ContactInfoItem infoItem, String infoValue) {
        // Mobile numbers get the contact actions bound to this fragment, landlines the variant
        // without SMS, emails the mail action; any other type gets no action.
        if (DataSchemaType.MOBILE_PHONE.equalsIgnoreCase(infoItem.type)) {
            item.setContactData(this, infoValue);
        } else if (DataSchemaType.TEL_PHONE.equalsIgnoreCase(infoItem.type)) {
            item.setNonSmsData(this, infoValue);
        } else if (DataSchemaType.EMAIL.equalsIgnoreCase(infoItem.type)) {
            item.setEmailData(mActivity, infoValue);
        }
    }

}
