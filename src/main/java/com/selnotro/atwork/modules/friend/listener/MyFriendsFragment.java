/*
 * Shows the friend list, either for browsing profiles or, inside UserSelectActivity, for picking
 * users. onCreateView binds the views. onActivityCreated sets the title, reads the mode from the
 * arguments, builds the adapter and then attaches listeners chosen by that mode. onStart runs
 * FriendListLoader, whose result reaches showUsers, which marks preselected users, fills the
 * adapter and requests visibility from ContactVisibilityCache. Listener classes in this package
 * forward clicks to the package-private handlers here. The ShowListItemCallback methods keep
 * users' mSelect flags in step with the activity's selection.
 */
package com.selnotro.atwork.modules.friend.listener;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.component.sortlistview.SideBar;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.friend.adapter.FriendListAdapter;
import com.selnotro.atwork.modules.friend.loader.FriendListLoader;
import com.selnotro.atwork.modules.friend.util.FriendLetterUtil;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.listener.ShowListItemCallback;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.Navigator;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<User>>, ShowListItemCallback {

    private static final String TAG = MyFriendsFragment.class.getSimpleName();

    //列表view
    private ListView listView;
    private FriendListAdapter adapter;

    /**
     * Mode used when no arguments are passed: profile browsing, with the friends title bar shown.
     */
    private UserSelectActivity.SelectMode selectMode = UserSelectActivity.SelectMode.NO_SELECT;
    /**
     * Passed to the select-limit alert; stays null unless the arguments supply it.
     */
    private UserSelectActivity.SelectAction selectAction;
    //头部
    private ImageView avatarImage;
    private View titleView;
    private TextView titleText;
    private TextView rightButton;
    //好友列表
    private RelativeLayout hasFriendsLayout;
    private TextView noFriendsText;
    //侧栏
    private SideBar sideBar;
    private TextView dialogText;

    //数据
    private List<User> users = new ArrayList<>();
    /**
     * Ids the activity already has selected, and ids from its allowed list; markPreselected uses
     * both only to add marks.
     */
    private List<String> preselectedIds = new ArrayList<>();
    private List<String> alreadyChosenIds = new ArrayList<>();


    @Override
    public Loader<List<User>> onCreateLoader(int id, Bundle args) {
        // The loader id is not read; onStart only uses id 0.
        return new FriendListLoader(getActivity());
    }


    @Override
    public void onLoadFinished(Loader<List<User>> loader, List<User> data) {
        showUsers(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<User>> loader) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_friends, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initAdapter must run before bindListeners, because it sets selectMode from the arguments
        // and bindListeners picks the item click handler from that mode.
        initTitle();
        initAdapter();
        bindListeners();

    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses loader 0 if it already exists, and forceLoad makes it run on every
        // start, so returning to the screen reloads the list.
        getLoaderManager().initLoader(0, null, this).forceLoad();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * 初始化view
     */
    private void bindViews(View root) {
        //列表
        listView = (ListView) root.findViewById(R.id.lw_items);
        //标题栏
        avatarImage = (ImageView) root.findViewById(R.id.title_bar_common_back);
        titleView = root.findViewById(R.id.friends_title);
        rightButton = (TextView) root.findViewById(R.id.title_bar_common_right_text);
        titleText = (TextView) root.findViewById(R.id.title_bar_common_title);
        //有好友
        hasFriendsLayout = (RelativeLayout) root.findViewById(R.id.rl_having_friends);
        //无好友
        noFriendsText = (TextView) root.findViewById(R.id.tv_no_friends);
        //sidebar
        sideBar = (SideBar) root.findViewById(R.id.sidebar);
        dialogText = (TextView) root.findViewById(R.id.dialog);
        // The side bar shows the letter being touched in dialogText.
        sideBar.setTextView(dialogText);

    }


    /**
     * 初始化标题栏
     */
    private void initTitle() {
        titleText.setText(getResources().getString(R.string.workplus_friends));
        rightButton.setText(R.string.new_friend_in_btn);
        rightButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.common_item_black));
        rightButton.setVisibility(View.VISIBLE);


    }


    private void bindListeners() {
        //设置返回按钮
        avatarImage.setOnClickListener(BackClickListener.create(this));

        //新朋友
        rightButton.setOnClickListener(NewFriendClickListener.create(this));


        //查看好友详情页面
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            listView.setOnItemClickListener(PersonalInfoClickListener.create(this));
        }

        //点击发起聊天
        if(UserSelectActivity.SelectMode.SEND_MESSAGES.equals(selectMode)) {
            listView.setOnItemClickListener(SendMessageClickListener.create(this));
        }else if(UserSelectActivity.SelectMode.SELECT.equals(selectMode)) {
            listView.setOnItemClickListener(FriendItemClickListener.create(this));
        }

        //设置索引点击事件
        sideBar.setOnTouchingLetterChangedListener(LetterSelectListener.create(this));




    }


    void onBackClicked(View view) {
        onBackPressed();
    }

    void onNewFriendClicked(View v) {

        String urlHead = ApiConfig.getInstance().getNewFriendUrl();

        WebViewControlAction webViewControlAction = WebViewControlAction
                .newAction().setUrl(urlHead).setTitle(getString(R.string.new_friend_in_btn))
                .setHideTitle(true);

        // Opens the new-friend URL from ApiConfig in WebViewActivity with the web page's title bar
        // hidden.
        startActivity(WebViewActivity.createIntent(mActivity,webViewControlAction));

    }


    void onPersonalItemClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);
        // Header rows are FirstLetterItem, so only a tap on a User opens a profile.
        if (item instanceof User) {
            User user = (User) item;
            startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
        }

    }

    void onSendMessageItemClick(AdapterView<?> parent, View view,
                               int position, long id){

        User user = (User) parent.getItemAtPosition(position);
        if(user != null) {
            // Acts only inside UserSelectActivity in SEND_MESSAGES mode; anywhere else the tap is
            // ignored.
            if(getActivity() instanceof UserSelectActivity) {

                if(UserSelectActivity.SelectMode.SEND_MESSAGES.equals(selectMode)) {
                    ((UserSelectActivity) getActivity()).onItemSelected(user);
                }
            }

        }
    }

    void onSelectItemClick(AdapterView<?> parent, View view,
                                int position, long id){
        ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);
        if (item instanceof User) {
            User user = (User) item;

            if(getActivity() instanceof  UserSelectActivity) {
                if (selectMode.equals(UserSelectActivity.SelectMode.SELECT)) {
                    UserSelectActivity act = (UserSelectActivity) getActivity();
                    // Users in the activity's allowed contacts are skipped. An unselected user
                    // when no more can be selected triggers the limit alert. Otherwise select()
                    // and notifyItemSelection run only if the user is already selected or
                    // isSingleContactSelected is false; in every other case nothing changes.
                    if (!act.getAllowedContacts().contains(user)) {
                        if (!user.mSelect && !act.canSelectMore()) {
                            Navigator.showSelectLimitAlert((UserSelectActivity) getActivity(), selectAction);
                        } else if (user.mSelect || !act.isSingleContactSelected()) {
                            user.select();
                            act.notifyItemSelection(user);
                        }
                    }
                }
            }
        }

    }


    void scrollToSection(String string) {
        // Uses the first character of the side bar letter. A result of -1 means there is no header
        // for it, and the list stays where it is.
        int pos = adapter.getPositionForSection(string.charAt(0));
        if (pos != -1) {
            listView.setSelection(pos);

        }
    }


    private void initAdapter() {

        // Without arguments, selectMode keeps NO_SELECT and selectAction stays null.
        if (getArguments() != null) {
            selectMode =  (UserSelectActivity.SelectMode) getArguments().getSerializable("DATA_SELECTED_MODE");
            selectAction = (UserSelectActivity.SelectAction) getArguments().getSerializable("DATA_SELECT_ACTION");
        }

        // Any selecting mode hides the friends title bar. Inside UserSelectActivity it also copies
        // the activity's selected and allowed ids for markPreselected.
        if (!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            titleView.setVisibility(View.GONE);
            if (getActivity() instanceof UserSelectActivity) {
                UserSelectActivity act = (UserSelectActivity) getActivity();
                preselectedIds = act.getSelectedIds();

                alreadyChosenIds = act.getAllowedIds();
            }
        }

        // Rows get select mode only for SELECT, not for SEND_MESSAGES.
        adapter = new FriendListAdapter(getActivity(), UserSelectActivity.SelectMode.SELECT == selectMode);
        listView.setAdapter(adapter);


    }

    @Override
    protected boolean onBackPressed() {
        // Ends the hosting activity and reports false.
        finish();
        return false;
    }



    public void showUsers(Loader<List<User>> loader, List<User> users) {

        // Cleared first so that a reload replaces the list instead of appending to it.
        this.users.clear();
        if (!CollectionUtils.isEmpty(users)) {
            hasFriendsLayout.setVisibility(View.VISIBLE);
            noFriendsText.setVisibility(View.GONE);

            // Side bar letters are derived by FriendLetterUtil from the loaded users.
            sideBar.setLetters(FriendLetterUtil.getLetters(users));
            this.users.addAll(users);
            // Marks are set before setUsers so that the first bind already shows them.
            markPreselected(this.users);

            adapter.setUsers(this.users);
            adapter.notifyDataSetChanged();


            //fetch presence
            if (!users.isEmpty()) {
                fetchUserStatus(users);
            }
        } else {
            // On null or empty data only visibility changes; the adapter keeps its previous rows
            // inside the hidden layout.
            hasFriendsLayout.setVisibility(View.GONE);
            noFriendsText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Results arrive through FriendsLoadedListener. Rows read ContactVisibilityCache when they
     * bind.
     */
    private void fetchUserStatus(List<User> users) {
        // Visibility is requested once per load, for every loaded user id.
        List<String> ids = User.toUserIdList(users);
        ContactVisibilityCache.getInstance().fetchVisibilityAsync(mActivity, ids, FriendsLoadedListener.create(this));
    }

    /**
     * The argument is not read. Rows reread ContactVisibilityCache and the shared users on bind,
     * so notifying the adapter is enough.
     */
    void refreshList(List<? extends ShowListItem> showListItems) {

        adapter.notifyDataSetChanged();

    }






    /**
     * 标记已选择好友
     */
    public void markPreselected(List<User> users) {
        // Nothing to mark when both id lists are empty. Marks are only ever set here, never
        // cleared.
        if (CollectionUtils.isEmpty(preselectedIds) && CollectionUtils.isEmpty(alreadyChosenIds)) {
            return;
        }

        for (User user : users) {
            if (preselectedIds.contains(user.mUserId) || alreadyChosenIds.contains(user.mUserId)) {
                user.mSelect = true;
            }
        }

    }


    @Override
    public void onItemsAdded(List<? extends ShowListItem> items) {

    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {

    }

    @Override
    public void onItemChecked(ShowListItem item) {

        // Matches by user id and stops at the first match. An id that is not in the list changes
        // nothing, but the adapter is still refreshed.
        for (User user : users) {
            if (user.mUserId.equals(item.getId())) {
                user.mSelect = true;
                break;
            }
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onItemUnchecked(ShowListItem item) {
        // Mirrors onItemChecked, clearing the flag instead of setting it.
        for (User user : users) {
            if (user.mUserId.equals(item.getId())) {
                user.mSelect = false;
                break;
            }
        }
        adapter.notifyDataSetChanged();


    }


}
