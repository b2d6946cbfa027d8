/*
 * Shows and edits the signed-in user's profile (avatar, nickname, name, sex, birthday, QR code)
 * above a tabbed pager with one page per employee record the user holds in an organization. On
 * each resume it loads the login user, then that user's organizations through OrgLoadCallback,
 * then the employees through EmployeeLoadCallback. It attaches organization names and logos, sorts
 * the employees and redraws, then refreshes the user from UserManager and reloads organizations
 * and employees once more. The shared employees list and currentUser feed both the header views
 * and OrgPagerAdapter, and tab views are rebuilt after every adapter change.
 */
package com.selnotro.atwork.modules.aboutme.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.theme.view.ThemeColors;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.cache.EmployeeCache;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.aboutme.activity.ModifyMyInfoActivity;
import com.selnotro.atwork.modules.aboutme.activity.PersonalQrcodeActivity;
import com.selnotro.atwork.modules.aboutme.adapter.OrgPagerAdapter;
import com.selnotro.atwork.modules.common.fragment.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人设置
 */
public class MyAccountFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = MyAccountFragment.class.getSimpleName();

    private User currentUser;
    /**
     * Birthday in epoch milliseconds. It defaults to the creation time and is replaced only when
     * the user has a birthday, so the birthday editor receives the current time when none is set.
     */
    private Long birthdayTime = System.currentTimeMillis();

    /**
     * Cleared and refilled in place rather than reassigned, which keeps the same list object that
     * was handed to OrgPagerAdapter.
     */
    private List<Employee> employees = new ArrayList<>();
    /**
     * Index of the last page selected in the pager; setupTabViews reselects this tab after the
     * tabs are rebuilt.
     */
    private int currentPosition = 0;
    private TabLayout tabLayout;
    private EmployeeViewPager viewPager;
    private OrgPagerAdapter pagerAdapter;
    /**
     * Horizontal scroll of the tab strip, captured just before the adapter refresh and restored
     * right after; it is -1 only until the first refresh.
     */
    private int savedScrollX = -1;
    private LinearLayout infoLayout;
    private TextView mTitleView;
    private ImageView avatarImage;
    private TextView usernameText;
    private TextView nameText;
    private RelativeLayout qrLayout;
    private TextView sexText;
    private TextView birthdayText;

    private ImageView usernameArrow;
    private RelativeLayout sexLayout;
    private RelativeLayout birthdayLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps currentUser, employees and currentPosition across
        // configuration changes, while the views are inflated again in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because bindClickListeners looks views up through
        // getView(), which is set only once onCreateView has returned.
        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the user and employee data every time the fragment returns to the foreground,
        // not only on first display.
        fetchUserInfo();
        updateUsernameArrow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefreshData() {
        updateUsernameArrow();
    }

    private void initViews(View view) {
        infoLayout = (LinearLayout) view.findViewById(R.id.public_my_account_info_layout);
        mTitleView = (TextView)view.findViewById(R.id.title_bar_common_title);
        mTitleView.setText(getResources().getString(R.string.personal_info_title));
        avatarImage = (ImageView) view.findViewById(R.id.my_account_info_avatar);
        usernameText = (TextView) view.findViewById(R.id.my_account_info_username);
        nameText = (TextView) view.findViewById(R.id.my_account_info_name);
        qrLayout = (RelativeLayout) view.findViewById(R.id.my_account_info_qr_layout);
        sexText = (TextView) view.findViewById(R.id.my_account_info_sex);
        birthdayText = (TextView) view.findViewById(R.id.my_account_info_birthday);
        viewPager = (EmployeeViewPager)view.findViewById(R.id.my_account_viewPager);
        tabLayout = (TabLayout)view.findViewById(R.id.my_account_tabLayout);
        usernameArrow = (ImageView) view.findViewById(R.id.my_account_info_username_arrow);
        sexLayout = (RelativeLayout) view.findViewById(R.id.my_account_info_sex_layout);
        birthdayLayout = (RelativeLayout) view.findViewById(R.id.my_account_info_birthday_layout);

        tabLayout.setVisibility(View.VISIBLE);
        // initViewPager uses whatever currentUser and employees hold at this point: null and empty
        // on first creation, or the retained values after a configuration change.
        initViewPager();
        infoLayout.setVisibility(View.VISIBLE);
        // Birthday and sex rows are shown or hidden once per view creation from the app-wide
        // account settings; a hidden row cannot receive its click.
        if (AppConfig.accountSettings.showBirthday) {
            birthdayLayout.setVisibility(View.VISIBLE);
        } else {
            birthdayLayout.setVisibility(View.GONE);
        }

        if(AppConfig.accountSettings.showSex) {
            sexLayout.setVisibility(View.VISIBLE);
        } else {
            sexLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the nickname edit arrow only when the domain settings allow nickname changes, matching
     * the gate in startModifyInfo. It runs on resume and on onRefreshData, so a changed setting
     * shows up.
     */
    private void updateUsernameArrow() {
        if(!DomainSettingsManager.getInstance().canModifyNickname()) {
            usernameArrow.setVisibility(View.GONE);
        } else {
            usernameArrow.setVisibility(View.VISIBLE);
        }
    }

    private void initViewPager() {
        pagerAdapter = new OrgPagerAdapter(this, currentUser, employees);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds one tab per adapter page from the adapter's page titles; the
        // custom tab views are applied later in setupTabViews.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(ThemeColors.getTabNormalColor(), ThemeColors.getSecondaryColor());
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Selecting a tab moves the pager and colors the custom tab label with the theme color
        // whose key is stored as the TabLayout's String tag. Unselecting resets the label to the
        // normal tab color.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Pages are found by the tag EmployeeViewPager.TAG plus their index, e.g. TAG + 2
                // for the third page; findViewWithTag yields null if that page view does not exist
                // yet.
                viewPager.setFirstChild(viewPager.findViewWithTag(EmployeeViewPager.TAG + tab.getPosition()));

                if (null != tab.getCustomView()) {
                    final TextView tvCustom = (TextView) tab.getCustomView()
                            .findViewById(R.id.tv_custom);
                    final int colorWhenSelected = ThemeColors.getColor(((String) tabLayout.getTag()));
                    tvCustom.setTextColor(colorWhenSelected);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (null != tab.getCustomView()) {
                    final TextView tvCustom = (TextView) tab.getCustomView()
                            .findViewById(R.id.tv_custom);
                    tvCustom.setTextColor(ThemeColors.getTabNormalColor());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Same coloring as onTabSelected, so tapping the already selected tab also colors
                // its label.
                if (null != tab.getCustomView()) {
                    final TextView tvCustom = (TextView) tab.getCustomView()
                            .findViewById(R.id.tv_custom);
                    final int colorWhenSelected = ThemeColors.getColor(((String) tabLayout.getTag()));
                    tvCustom.setTextColor(colorWhenSelected);
                }
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the position so a later tab rebuild can reselect it, then points the
                // pager's first child at the newly shown page.
                currentPosition = position;
                viewPager.setFirstChild(viewPager.findViewWithTag(EmployeeViewPager.TAG + position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void fetchUserInfo() {
        // Starts the load chain: UserLoadCallback, then OrgLoadCallback, then
        // EmployeeLoadCallback, ending in UserLoadCallback.onEmployeesLoaded.
        AtworkApplication.getLoginUser(new UserLoadCallback());
    }

    /**
     * Loads the login user, then its organizations and the user's employees in them.
     */
    final class UserLoadCallback implements UserApi.UserCallback {

        @Override
        public void onSuccess(final User user) {
            // Stored before the organization load, so refreshUi (which does nothing while
            // currentUser is null) can bind this user when the employees arrive.
            currentUser = user;
            OrganizationManager.getInstance().loadOrganizations(OrgLoadCallback.create(this, user));
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            ErrorHandler.handleError(errorCode, errorMsg);
        }

        void onOrganizationsLoaded(User user, List organizations) {
            // Codes of every loaded organization; the employee cache query is limited to these
            // codes for the given user id.
            ArrayList<String> orgCodeList = Organization.getOrgCodes(organizations);
            EmployeeCache.getInstance().queryEmployees(user.mUserId, orgCodeList, EmployeeLoadCallback.create(this, organizations));
        }

        void onEmployeesLoaded(List organizations, List employees) {
            // The loads finish asynchronously, so the fragment may already be detached; in that
            // case the views are not touched.
            if (!MyAccountFragment.this.isAdded()) {
                return;
            }

            MyAccountFragment.this.employees.clear();
            MyAccountFragment.this.employees.addAll(employees);

            // Matches each employee to its organization by code, ignoring case; e.g. org code
            // "ABC" matches employee code "abc". The first match wins, and an employee with no
            // match gets no setOrgInfo call.
            for (Employee employee : MyAccountFragment.this.employees) {
                for (Organization organization : (List<Organization>) organizations) {
                    if (organization.mOrgCode.equalsIgnoreCase(employee.orgCode)) {
                        employee.setOrgInfo(organization.mName, organization.mLogo);
                        break;
                    }
                }
            }

            // The sort uses Employee's natural ordering, so page and tab order follow compareTo
            // rather than load order.
            Collections.sort(MyAccountFragment.this.employees);

            refreshUi();

            // After the cached data is shown, the user is refreshed from UserManager. That path
            // reloads organizations and employees but does not call reloadUser again, so the chain
            // ends there.
            reloadUser();
        }
    }

    private void updateEmployees() {
        // With no employees the tab strip is hidden and the adapter is not notified, so the pager
        // keeps its previous pages.
        if (CollectionUtils.isEmpty(employees)) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);

            Collections.sort(employees);


            // Notifying the adapter makes the TabLayout rebuild its tabs, which resets the strip's
            // scroll. The offset is captured first and restored after the custom views are set, so
            // the visible tabs stay in place.
            savedScrollX = tabLayout.getScrollX();
            pagerAdapter.notifyDataSetChanged();
            setupTabViews();
            tabLayout.scrollTo(savedScrollX, 0);

            // The 500 ms delay gives the pager time to create page views before refreshCurrentPage
            // looks them up by tag.
            viewPager.postDelayed(PageRefreshRunnable.create(this), 500);
        }

    }

    /**
     * Uses the pager's current item, not currentPosition, to find the page view; it is called from
     * PageRefreshRunnable.
     */
    void refreshCurrentPage() {
        viewPager.setFirstChild(viewPager.findViewWithTag(EmployeeViewPager.TAG + viewPager.getCurrentItem()));
    }

    private void setupTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                // Each tab gets the view from OrgPagerAdapter.createTabView for its index. The tab
                // at currentPosition is selected, which fires onTabSelected and so colors its
                // label.
                tab.setCustomView(pagerAdapter.createTabView(getActivity(), i));

                int indexToSelect = currentPosition;

                if (indexToSelect == i) {

                    tab.select();
                }
            }
        }
    }


    void updateCurrentUser(User user) {
        currentUser = user;
        // Keeps currentUser, the saved login account and the UserManager copy in step before the
        // views are rebound.
        AccountManager.getInstance().saveLoginUser(mActivity, user.mUserId, user.mDomainId,
                null, user.mUsername, user.mName, user.mAvatar);

        UserManager.getInstance().saveUser(user);
    }



    private void refreshUi() {
        // Does nothing until currentUser is set, even when employees have already loaded.
        if (null != currentUser) {
            bindUserInfo();
            updateEmployees();
        }
    }

    private void bindUserInfo() {
        // usernameText receives mName and nameText receives mUsername; either view keeps its old
        // text when its value is empty.
        ImageLoader.displayImage(currentUser.mAvatar, avatarImage, ImageLoader.defaultPhotoOptions());

        if (!TextUtils.isEmpty(currentUser.mName)) {
            usernameText.setText(currentUser.mName);
        }

        if (!TextUtils.isEmpty(currentUser.mUsername)) {
            nameText.setText(currentUser.mUsername);
        }

        // Cleared first, so a gender other than "male" or "female" (case-insensitive) shows blank
        // instead of a stale value.
        sexText.setText("");
        if ("male".equalsIgnoreCase(currentUser.mGender)) {
            sexText.setText(R.string.male);
        }

        if ("female".equalsIgnoreCase(currentUser.mGender)) {
            sexText.setText(R.string.female);
        }

        birthdayText.setText("");
        if (!StringUtils.isEmpty(currentUser.mBirthday)) {
            // mBirthday is parsed as epoch milliseconds, and a non-numeric value throws
            // NumberFormatException. The parsed value is what a birthday click passes to the
            // editor.
            birthdayTime = Long.valueOf(currentUser.mBirthday);
            birthdayText.setText(DateUtils.formatTime(birthdayTime, DateUtils.getDatePattern(AtworkApplication.appContext)));
        }

    }

    private void bindClickListeners() {
        getView().findViewById(R.id.title_bar_common_back).setOnClickListener(this);

        getView().findViewById(R.id.my_account_info_avatar_layout).setOnClickListener(this);
        getView().findViewById(R.id.my_account_info_username_layout).setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        getView().findViewById(R.id.my_account_info_qr_layout).setOnClickListener(this);
    }

    /**
     * 重新读取User
     */
    public void reloadUser() {
        // Fetches a fresh user, saves it, rebinds the header, then reloads organizations and
        // employees through EmployeeManager.
        UserManager.getInstance().refreshCurrentUser(getActivity(), new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                updateCurrentUser(user);

                bindUserInfo();

                loadEmployees();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    private void loadEmployees() {
        // Needs currentUser to be set; reloadUser calls this only after updateCurrentUser has
        // stored the refreshed user.
        EmployeeManager.getInstance().loadOrgAndEmployeeList(getActivity(), currentUser.mUserId, new EmployeeManager.OrgEmployeeListener() {

            @Override
            public void onOrgEmployeesFailed() {

            }

            @Override
            public void onOrgAndEmployeesLoaded(List<Organization> organizations, List<Employee> employees) {
                if (!MyAccountFragment.this.isAdded()) {
                    return;
                }

                // An empty result leaves the current list and views untouched, so pages already
                // shown are kept.
                if (!CollectionUtils.isEmpty(employees)) {
                    MyAccountFragment.this.employees.clear();
                    MyAccountFragment.this.employees.addAll(employees);

                    Collections.sort(MyAccountFragment.this.employees);

                    refreshUi();

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        List<Object> monitorArgs = new ArrayList<>();
        monitorArgs.add(v);
        // Reports the click and its view to MobileDispatcher before handling it.
        MobileDispatcher.monitorListener(monitorArgs, "com/selnotro/atwork/modules/aboutme/fragment/MyAccountFragment",
                "onClick", "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.title_bar_common_back:
                finish();
                break;
            case R.id.my_account_info_avatar_layout:
                // Avatar changes are gated by AppConfig; when they are not allowed, the tap does
                // nothing.
                if(AppConfig.canModifyAvatar) {
                    chooseAvatar();
                }
                break;
            case R.id.my_account_info_username_layout:
                // The nickname editor opens with the text shown in usernameText, which holds
                // mName.
                String title = getString(R.string.nickname);
                String content = usernameText.getText().toString();
                startModifyInfo(title, content);
                break;
            case R.id.my_account_info_qr_layout:
                startActivity(PersonalQrcodeActivity.createIntent(mActivity, currentUser));
                break;

            case R.id.my_account_info_sex_layout:
                String sexTitle = getString(R.string.sex);
                String sexContent = sexText.getText().toString();
                startModifyInfo(sexTitle, sexContent);
                break;
            case R.id.my_account_info_birthday_layout:
                String birthdayTitle = getString(R.string.birthday);
                // Passes epoch milliseconds as a string, which is the current time when the user
                // has no birthday.
                String birthdayContent = birthdayTime.toString();
                startModifyInfo(birthdayTitle, birthdayContent);
                break;
            default:
                break;
        }
    }

    private void startModifyInfo(String title, String content) {
        // Every title other than the nickname opens the editor; the nickname opens it only when
        // the domain allows nickname changes. The check compares localized strings, so callers
        // must pass titles from the same resources.
        if (!getString(R.string.nickname).equals(title) || DomainSettingsManager.getInstance().canModifyNickname()) {
            startActivity(ModifyMyInfoActivity.createIntent(getActivity(), title, content));
        }
    }

    @Override
    protected void updateAvatar(final String mediaId) {
        UserManager.getInstance().updateAvatar(getActivity(), mediaId, new UserApi.UserResultCallback() {

            @Override
            public void success() {
                // The new media id is applied and saved locally before reloadUser fetches the
                // server copy.
                currentUser.mAvatar = mediaId;
                UserManager.getInstance().saveUser(currentUser);

                reloadUser();

                toast(R.string.update_avatar_success);
                dismissProgress();
            }


            @Override
            public void onError(int errorCode, String errorMsg) {
                // handleError returns whether it already showed a message, and the generic failure
                // toast appears only when it did not. Progress is dismissed on both outcomes.
                boolean isShowError = ErrorHandler.handleError(errorCode, errorMsg);
                if (!isShowError) {
                    toast(R.string.update_avatar_fail);
                }

                dismissProgress();
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the screen here and returns false to the base fragment.
        finish();
        return false;
    }
}
