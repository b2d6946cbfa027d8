/*
 * Shows the members of a bing either as a read-only receiver list (SHOW mode) or as a multi-select
 * picker (SELECT mode), and returns the picks to the host activity. initArguments reads the mode
 * and id and builds the adapters. loadContacts then starts a chain: BingManager.loadBing,
 * GroupMembersCallback, onGroupMembers, ShowListUtils.loadShowList, ShowListCallback and finally
 * onDataLoaded, optionally followed by a visibility fetch that ends in onUsersUpdated. Three lists
 * are shared: allItems holds everything loaded, displayItems is what the adapter draws, and
 * selectedItems holds the picks, which refreshSelection mirrors in the head bar.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.PinyinUtils;
import com.selnotro.atwork.infrastructure.utils.ShowListItemUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.bing.adapter.BingSelectListAdapter;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.modules.bing.model.BingSelectMode;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.group.adapter.SelectContactHeadAdapter;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.component.HorizontalListView;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ShowListUtils;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactCommonListFragment extends BaseFragment implements SelectContactHeadItemView.RemoveContactListener{

    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private RecyclerView contactList;
    private RelativeLayout selectBar;
    private SearchHeadView searchBar;
    private HorizontalListView selectHeadList;
    private Button okButton;
    private LinearLayout atAllMembersLayout;
    private TextView atAllMembersText;
    private TextView dividerText;

    /**
     * Only ChatType.Bing causes loadContacts to fetch anything; any other value leaves the list
     * empty.
     */
    private ChatType dataType;
    private String dataId;
    private String mOrgCode;
    /**
     * SHOW or SELECT. With any other value, including null when the argument is missing,
     * onItemClicked ignores taps and the select-only widgets stay hidden.
     */
    private BingSelectMode mode;
    /**
     * The full loaded set; filtering, select-all and reset all start from it, never from
     * displayItems.
     */
    private List<ShowListItem> allItems = new ArrayList<>();
    /**
     * The adapter is given this exact list instance, so it is always cleared and refilled in
     * place, never reassigned.
     */
    private List<ShowListItem> displayItems = new ArrayList<>();
    /**
     * Picks in the order they were made; every entry also has its select flag set, and the head
     * bar shows them in this order.
     */
    private List<ShowListItem> selectedItems = new ArrayList<>();
    private BingSelectListAdapter contactAdapter;
    private SelectContactHeadAdapter selectHeadAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_common_list, container, false);
    }



    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        // bindViews must run first because initArguments sets titles and visibility on the views
        // it finds.
        bindViews(contentView);
        initArguments();

        // The "@all" row, the select-all text and the divider appear only in SELECT mode; a null
        // mode falls into the hiding branch.
        if(BingSelectMode.SELECT == mode){
            atAllMembersLayout.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            dividerText.setVisibility(View.VISIBLE);
        }else{
            atAllMembersLayout.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            dividerText.setVisibility(View.GONE);
        }
        // This runs after initArguments because it registers on contactAdapter, which exists only
        // when arguments were supplied.
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        // finish() has already closed the screen, and false is returned after that.
        return false;
    }

    private void bindViews(View view){
        backButton = view.findViewById(R.id.title_bar_common_back);
        titleText = view.findViewById(R.id.title_bar_common_title);
        rightText = view.findViewById(R.id.title_bar_common_right_text);
        contactList = view.findViewById(R.id.rv_contact_list);
        selectBar = view.findViewById(R.id.rl_select_bar);
        searchBar = view.findViewById(R.id.search_bar);
        selectHeadList = view.findViewById(R.id.v_contact_select_head);
        okButton = view.findViewById(R.id.group_at_ok);
        atAllMembersLayout = view.findViewById(R.id.at_all_members_layout);
        atAllMembersText = view.findViewById(R.id.at_all_group_members_text);
        dividerText = view.findViewById(R.id.tv_divider);

        searchBar.disableHeadFocus();
        searchBar.setHint(R.string.search_action);
        // The label is "@" followed by the localized all-group string.
        atAllMembersText.setText(new StringBuffer().append("@").append(getActivity().getString(R.string.at_all_group)));
        rightText.setText(R.string.select_all);
    }

    private void initArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Each value is read with a cast; a missing key yields null rather than an error.
            dataId = (String) arguments.get("DATA_KEY_ID");
            dataType = (ChatType) arguments.get("DATA_TYPE");
            mode = (BingSelectMode) arguments.get("DATA_MODE");
            mOrgCode = (String) arguments.get("DATA_ORG_CODE");

            // SHOW hides search and the selection bar; any other mode shows both.
            if(BingSelectMode.SHOW == mode){
                searchBar.setVisibility(View.GONE);
                selectBar.setVisibility(View.GONE);
                titleText.setText(R.string.receiver);
            }else {
                searchBar.setVisibility(View.VISIBLE);
                selectBar.setVisibility(View.VISIBLE);
                titleText.setText(R.string.group_at_title);
            }

            // The adapter holds displayItems itself, so in-place edits become visible after
            // notifyDataSetChanged.
            contactAdapter = new BingSelectListAdapter(getActivity(), displayItems, mode);
            selectHeadAdapter = new SelectContactHeadAdapter(getActivity(), this);
            selectHeadList.setAdapter(selectHeadAdapter);


            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            contactList.setLayoutManager(layoutManager);
            contactList.setAdapter(contactAdapter);
            // Loading starts only after both adapters exist, because the callbacks notify
            // contactAdapter.
            loadContacts();
        }
    }


    private void loadContacts(){
        if( ChatType.Bing == dataType){
            BingManager.getInstance().loadBing(getActivity(), dataId, GroupMembersCallback.create(this));
        }
    }

    void onGroupMembers(final BingModel bing){
        // In SELECT mode the sender is appended and the first occurrence of the signed-in user's
        // id is removed. For example, members [a, b, me] with sender s become [a, b, s].
        final List<String> userIds = ShowListItemUtils.toUserIdList(bing.mMemberList);
        if(BingSelectMode.SELECT == mode){
            userIds.add(bing.mSenderId);
            userIds.remove(AccountManager.getInstance().getLoginUserId(getActivity()));
        }
        ShowListUtils.loadShowList(AtworkApplication.appContext, userIds, mOrgCode, ShowListCallback.create(this));
    }

    void onDataLoaded(final List<ShowListItem> data){
        // Both lists are refilled from the same data and share the item objects, so a select flag
        // set through one list is seen through the other.
        displayItems.clear();
        displayItems.addAll(data);
        allItems.clear();
        allItems.addAll(data);
        contactAdapter.notifyDataSetChanged();
        // This runs after allItems is filled because the status request takes its ids from that
        // list.
        fetchMemberStatus();
    }


    private List<ShowListItem> filterItems(String keyword) {
        final List<ShowListItem> allMatched = new ArrayList<ShowListItem>();
        // The keyword is lowercased once. Title pinyin and titlePinyin are compared as they are,
        // while username and title are lowercased first. For example, "Li" becomes "li" and
        // matches any title whose pinyin contains "li".
        keyword = keyword.toLowerCase();
        for (final ShowListItem item : allItems){
            // The signed-in user is never offered as a search result.
            if(item.getId().equals(AccountManager.getInstance().getLoginUserId(mActivity))){
                continue;
            }

            if (!StringUtils.isEmpty(item.getTitle()) && PinyinUtils.getPinyin(item.getTitle()).contains(keyword)) {
                allMatched.add(item);
                // continue skips the remaining checks so an item that matches several ways is
                // added only once.
                continue;
            }
            final String username = ShowListItemUtils.getUsername(item);
            if ((!StringUtils.isEmpty(username) && username.toLowerCase().contains(keyword))
                    || (!StringUtils.isEmpty(item.getTitlePinyin()) && item.getTitlePinyin().contains(keyword))
                    || (!StringUtils.isEmpty(item.getTitle()) && item.getTitle().toLowerCase().contains(keyword))) {
                allMatched.add(item);
            }
        }
        return allMatched;
    }

    private void bindListeners(){

        rightText.setOnClickListener(SelectAllClickListener.create(this));
        searchBar.getEditTextSearch().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters again from allItems, not from the previous results;
                // clearing the text restores the full list without scrolling the head bar.
                if (StringUtils.isEmpty(s.toString())) {
                    resetDisplay(false);
                    searchBar.getImageViewClearSearch().setVisibility(View.GONE);
                } else {
                    final List<ShowListItem> result = filterItems(s.toString());
                    displayItems.clear();
                    displayItems.addAll(result);
                    contactAdapter.notifyDataSetChanged();
                    searchBar.getImageViewClearSearch().setVisibility(View.VISIBLE);
                }
            }
        });
        selectHeadList.setOnItemClickListener(SelectHeadItemClickListener.create(this));

        backButton.setOnClickListener(BackClickListener.create(this));
        contactAdapter.setSelectListener(ItemClickListener.create(this));
        okButton.setOnClickListener(ConfirmClickListener.create(this));
        atAllMembersLayout.setOnClickListener(AllMembersClickListener.create(this));

    }

    void onSelectAllClicked(final View view){
        // Toggles selection. The signed-in user is not counted as selectable. With 5 selectable and
        // 5 picked it clears all; with 5 selectable and 3 picked it picks the remaining 2.
        int selectableCount = 0;
        for(ShowListItem item : allItems){
            if(!item.getId().equals(AccountManager.getInstance().getLoginUserId(mActivity))){
                selectableCount++;
            }
        }
        selectAll(selectableCount != selectedItems.size());
    }

    void onSelectHeadItemClicked(final AdapterView<?> parent, final View view, final int position, final long id){
        // Positions in the head bar line up with selectedItems because refreshSelection fills the
        // head adapter from that list in order.
        onRemove(selectedItems.get(position));
    }

    void onBackClicked(final View view){
        onBackPressed();
    }

    void onItemClicked(final int position){
        // position indexes displayItems, which may be a filtered subset of allItems.
        final ShowListItem item = displayItems.get(position);
        if(BingSelectMode.SHOW == mode){
            UserManager.getInstance().fetchUserById(getContext(), item.getId(), item.getDomainId(), new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    // The fetch is asynchronous; if the fragment was detached in the meantime,
                    // getActivity() would not give a usable host.
                    if(!isAdded()){
                        return;
                    }

                    final Intent intent = PersonalInfoActivity.newIntent(getActivity(), user);
                    getActivity().startActivity(intent);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        }else if(BingSelectMode.SELECT == mode){
            // The item's flag and selectedItems are kept in step so both the list rows and the
            // head bar agree.
            item.select(!item.isSelect());
            if(item.isSelect()){
                selectedItems.add(item);
            }else {
                selectedItems.remove(item);
            }

            // A pick made during a search restores the full list and clears the search text.
            // Setting the text to "" makes the watcher reset once more with false, which does not
            // scroll the head bar.
            if(!StringUtils.isEmpty(searchBar.getEditTextSearch().getText().toString())){
                resetDisplay(item.isSelect());
                searchBar.getEditTextSearch().setText("");
            }else {
                refreshSelection(item.isSelect());
            }
        }
    }

    void onConfirmClicked(final View view){
        // An empty selection shows a toast and keeps the screen open.
        if(selectedItems.size() == 0){
            ToastUtils.showToast(getResources().getString(R.string.select_user_zero));
        }else {
            finishWithSelection();
        }
    }

    void onAllMembersClicked(final View view){
        // Selects every item except the signed-in user and finishes at once, with no empty check;
        // if nothing was loaded, an empty selection is returned.
        selectAll(true);
        finishWithSelection();
    }

    private void finishWithSelection(){
        Intent intent = new Intent();
        // The picks travel through the static holder; the result intent itself carries no extras.
        UserSelectActivity.SelectedItemsHolder.setSelectedItems(selectedItems);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void selectAll(boolean select) {
        for(ShowListItem item : allItems){
            // The signed-in user is skipped here just as in the search filter and the select-all
            // count.
            if(item.getId().equals(AccountManager.getInstance().getLoginUserId(mActivity))){
                continue;
            }

            // An item is added or removed only when its flag actually changes, so selectedItems
            // never gains duplicates from this loop.
            if(select){
                if(!item.isSelect()){
                    item.select(true);
                    selectedItems.add(item);
                }
            }else {
                if(item.isSelect()){
                    item.select(false);
                    selectedItems.remove(item);
                }
            }
        }

        refreshSelection(select);
    }


    private void refreshSelection(boolean isLastSelected){
        // The head bar is rebuilt from selectedItems each time, and it scrolls to the end only
        // when the last change added an item.
        selectHeadAdapter.clear();
        selectHeadAdapter.addAll(selectedItems);
        if(isLastSelected){
            selectHeadList.setLastSection();
        }
        contactAdapter.notifyDataSetChanged();
    }


    private void resetDisplay(boolean select){
        // The full set is restored in place so the adapter's list instance stays the same.
        displayItems.clear();
        displayItems.addAll(allItems);
        refreshSelection(select);
    }


    @Override
    public void onRemove(ShowListItem item) {
        // Reached from the head adapter, which was given this fragment as its remove listener, and
        // from head-bar item taps.
        selectedItems.remove(item);
        item.select(false);
        refreshSelection(false);
    }



    private void fetchMemberStatus(){
        // Visibility is requested only when the app config enables member status.
        if(AppConfig.getInstance().isMemberStatusEnabled()){
            final List<String> userIdList = ShowListItemUtils.toUserIdList(allItems);
            requestUsers(userIdList);
        }
    }

    private void requestUsers(final List<String> userIds){
        ContactVisibilityCache.getInstance().fetchVisibilityAsync(mActivity, userIds, UserListCallback.create(this));
    }


    void onUsersUpdated(final List<User> users) {
        // The loaded users are not read here; the list is only redrawn.
        contactAdapter.notifyDataSetChanged();
    }
}
