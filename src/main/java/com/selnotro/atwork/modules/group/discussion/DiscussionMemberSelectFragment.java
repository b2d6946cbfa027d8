/*
 * Lets the user choose members of one discussion, fetched by id through DiscussionManager. The
 * screen offers a search box, a select-all toggle and a horizontal strip of the current picks. The
 * arguments supply the discussion id, a numeric select mode, and whether items preset in
 * SelectedItemsHolder are removable picks or locked ones. The click handlers keep selectedItems,
 * fixedItems and each display member's selected flag in step, and refreshLists redraws both
 * adapters from that state. The result goes back through SelectedItemsHolder: confirmSelection
 * stores the picks and sets RESULT_OK, while cancel stores an empty list.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.cache.DiscussionCache;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.constants.ErrorCodes;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.PinyinUtils;
import com.selnotro.atwork.infrastructure.utils.ShowListItemUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.group.adapter.SelectContactHeadAdapter;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectedItemsHolder;
import com.selnotro.atwork.modules.group.component.AtAllGroupMembersView;
import com.selnotro.atwork.modules.group.component.HorizontalListView;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks discussion members. Mode 1 is capped at AppConfig.VOIP_MEMBER_COUNT_MAX, mode 2 allows one
 * pick, and mode 0 adds an "at all" header. The login user is never listed or selectable.
 */
public class DiscussionMemberSelectFragment extends BaseFragment implements SelectContactHeadItemView.RemoveContactListener {

    private final static String TAG = DiscussionMemberSelectFragment.class.getSimpleName();


    private SearchHeadView searchHeadView;
    private TextView selectAllTextView;
    private ListView listView;
    private Button okButton;
    private View backView;
    private HorizontalListView horizontalListView;
    private TextView titleTextView;

    private AtAllGroupMembersView atAllView;

    private ContactListAdapter contactAdapter;
    private SelectContactHeadAdapter headAdapter;

    /**
     * Decides where preset items go. True puts them in selectedItems, where the user can remove
     * them. False puts them in fixedItems: they cannot be toggled and appear selected in the list,
     * but never in the head strip.
     */
    private boolean isAllowedRemoved;

    /**
     * Holds the picks the user can undo, in the same order as the head adapter, so a position in
     * the head strip indexes this list.
     */
    private List<ShowListItem> selectedItems = new ArrayList<>();
    private List<ShowListItem> fixedItems = new ArrayList<>();


    /**
     * Null until the fetch in loadDiscussion succeeds. Until then, handlers that read it either
     * return early or do nothing.
     */
    private Discussion discussion;



    private LoadingController progressDialog;
    /**
     * Read from DATA_SELECT_MODE, and 0 when that key is missing. isOverLimit enforces a cap only
     * in modes 1 and 2.
     */
    private int selectMode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_at, container, false);
        backView = view.findViewById(R.id.group_at_back);
        titleTextView = (TextView) view.findViewById(R.id.group_at_title);
        horizontalListView = (HorizontalListView) view.findViewById(R.id.group_at_select_head);
        listView = (ListView) view.findViewById(R.id.group_at_list_view);
        okButton = (Button) view.findViewById(R.id.group_at_ok);
        selectAllTextView = (TextView) view.findViewById(R.id.group_at_select_all);

        searchHeadView = new SearchHeadView(getActivity());
        atAllView = new AtAllGroupMembersView(mActivity);
        searchHeadView.disableHeadFocus();
        searchHeadView.setHint(R.string.search_action);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
        setupViews();
    }

    private void setupViews() {

        headAdapter = new SelectContactHeadAdapter(getActivity(), this);
        horizontalListView.setAdapter(headAdapter);

        listView.setAdapter(null);
        // Header rows added with addHeaderView carry null item data, so list positions start with
        // headers that have no member behind them.
        listView.addHeaderView(searchHeadView);


        contactAdapter = new ContactListAdapter(getActivity(), true);
        listView.setAdapter(contactAdapter);

        String id = "";
        if (getArguments() != null) {
            id = getArguments().getString("DATA_DISCUSSION_ID");
            selectMode = getArguments().getInt("DATA_SELECT_MODE");
            isAllowedRemoved = getArguments().getBoolean("DATA_SELECTED_IS_ALLOWED_REMOVED");
            loadDiscussion(id);
            // Mode 0 adds the at-all view as a second header, below the search header.
            if (0 == selectMode) {
                listView.addHeaderView(atAllView);
            }

        }
        // Preset items are copied into exactly one of the two lists, depending on
        // isAllowedRemoved.
        if (!CollectionUtils.isEmpty(SelectedItemsHolder.getSelectedItems())) {
            if (isAllowedRemoved) {
                selectedItems.addAll(SelectedItemsHolder.getSelectedItems());
            } else {
                fixedItems.addAll(SelectedItemsHolder.getSelectedItems());
            }
        }
        // Mode 2 allows only one pick, so the select-all control is hidden.
        if (2 == selectMode) {
            selectAllTextView.setVisibility(View.GONE);
        }

    }

    private void markSelected() {
        // Sets the selected flag on each display member that is already in selectedItems, skipping
        // the login user, so picks carried in from the holder show as checked. contains matches
        // members by equals.
        for (ShowListItem member : discussion.mDisplayMembers) {
            if (!member.getId().equals(AccountManager.getInstance().getLoginUserId(mActivity)) && selectedItems.contains(member)) {
                member.select(true);
            }
        }
    }

    private void loadDiscussion(final String id) {
        progressDialog = new LoadingController(getActivity());
        progressDialog.show(false);
        DiscussionManager.getInstance().fetchDiscussionAsync(getActivity(), id, true, new DiscussionApi.DiscussionGetCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // When the discussion is not found, its chat session and cached copy are removed
                // before the user is told. Any other error goes to ErrorHandler under the Group
                // type.
                if (ErrorCodes.DISCUSSION_NOT_FOUND == errorCode) {
                    ChatDataStore.getInstance().removeSession(id, false);
                    DiscussionCache.getInstance().removeDiscussion(id);
                    toast(R.string.discussion_not_found);
                } else {
                    ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(@NonNull Discussion discussion) {
                // The order matters: the discussion must be stored before markSelected and
                // refreshLists read its members. The dialog is dismissed only after the
                // member-info request has been started.
                DiscussionMemberSelectFragment.this.discussion = discussion;
                markSelected();
                refreshLists(true);
                fetchMemberIds();
                progressDialog.dismiss();
            }
        });
    }


    private void fetchMemberIds() {
        // Does nothing unless AppConfig enables member info fetching. It builds the id list from
        // discussion.members, not mDisplayMembers.
        if (AppConfig.getInstance().isFetchMemberInfoEnabled()) {
            List<String> userIdList = new ArrayList<>();
            for (DiscussionMember member : discussion.members) {
                userIdList.add(member.mUserId);
            }
            loadUserInfos(userIdList);
        }
    }

    private void loadUserInfos(List<String> userIds) {
        ContactVisibilityCache.getInstance().fetchVisibilityAsync(mActivity, userIds, MemberListRefreshCallback.create(this));
    }

    /**
     * Ignores the users passed in and only asks contactAdapter, if it exists yet, to redraw its
     * rows.
     */
    void onMembersFetched(List users) {
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    private void initListeners() {
        listView.setOnTouchListener(HideKeyboardTouchListener.create(this));

        horizontalListView.setOnItemClickListener(SelectedMemberItemClickListener.create(this));
        selectAllTextView.setOnClickListener(SelectAllClickListener.create(this));
        backView.setOnClickListener(CancelClickListener.create(this));
        listView.setOnItemClickListener(MemberItemClickListener.create(this));
        if (0 == selectMode) {
            atAllView.setOnClickListener(AtAllClickListener.create(this));
        }
        okButton.setOnClickListener(OkClickListener.create(this));
        searchHeadView.getEditTextSearch().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores the full member list and hides the clear icon. Any other
                // query replaces the list with the matches from searchMembers and shows the icon.
                if (StringUtils.isEmpty(s.toString())) {
                    refreshLists(true);
                    searchHeadView.getImageViewClearSearch().setVisibility(View.GONE);
                } else {
                    List<ShowListItem> searchItems = searchMembers(s.toString());
                    contactAdapter.clear();
                    contactAdapter.addAll(searchItems);
                    searchHeadView.getImageViewClearSearch().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns false so the touch is not consumed, and the list still scrolls and handles item
     * clicks.
     */
    boolean hideKeyboard(View v, MotionEvent event) {
        KeyboardUtil.hideKeyboard(getActivity(), searchHeadView.getEditTextSearch());
        return false;
    }

    void onHeadItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes selectedItems directly, because refreshLists fills headAdapter from
        // that list.
        ShowListItem user = selectedItems.get(position);
        onRemove(user);
    }

    void onSelectAllClick(View v) {
        if (discussion == null) {
            return;
        }
        // Counts the locked members among the display members, leaving out the login user.
        int fixedCount = 0;
        for (ShowListItem member : discussion.mDisplayMembers) {
            if (!member.getId().equals(AccountManager.getInstance().getLoginUserId(mActivity)) && fixedItems.contains(member)) {
                fixedCount++;
            }
        }
        // Take n as the number of members other than the user. Everything counts as chosen when
        // picks plus locked members equal n. For example, 5 members including the user, with 1
        // locked and 3 picked, gives 4 == 4, so this branch clears every pick. The next
        // refreshLists marks the locked member selected again.
        if (selectedItems.size() + fixedCount == (discussion.members.size() - 1)) {//全选或全不选
            for (ShowListItem member : discussion.mDisplayMembers) {
                if (!member.getId().equals(AccountManager.getInstance().getLoginUserId(mActivity)) && member.isSelect()) {
                    member.select(false);
                    selectedItems.remove(member);
                }
            }
            refreshLists(true);
        } else {
            // Otherwise select-all is refused when the total, counting locked members and possibly
            // the user, would pass the mode's cap. For example, mode 2 with 3 other members and
            // nothing locked checks 3, which is over 1.
            if (isOverLimit(countWithFixed(discussion.members.size() - 1))) {
                showLimitTip();
            } else {
                selectAllMembers();
            }
            refreshLists(true);
        }
    }

    void onCancelClick(View v) {
        SelectedItemsHolder.setSelectedItems(new ArrayList<>());
        finish();
    }

    void onMemberItemClick(AdapterView parent, View view, int position, long id) {
        ShowListItem member = (ShowListItem) parent.getItemAtPosition(position);
        // Taps on the search or at-all header rows give null here and are ignored.
        if (member == null) {
            return;
        }
        // Locked members cannot be toggled.
        if (fixedItems.contains(member)) {
            return;
        }
        boolean select;
        // Only turning a member on is capped, and the check uses the count after adding. For
        // example, mode 2 with one pick and nothing locked gives 1 + 1 = 2, which is over 1, so
        // the tip is shown.
        if (!member.isSelect() && isOverLimit(countWithFixed(selectedItems.size()) + 1)) {
            showLimitTip();
            return;
        } else {
            select = !member.isSelect();
        }

        member.select(select);
        if (member.isSelect()) {
            selectedItems.add(member);
        } else {
            selectedItems.remove(member);
        }

        // The head strip scrolls to its end only when a member was added. Clearing the search text
        // then brings back the full list through the text watcher.
        refreshLists(member.isSelect());
        searchHeadView.getEditTextSearch().setText("");
    }


    /**
     * Selects every other member without the isOverLimit check, then confirms at once.
     */
    void onAllMembersConfirm(View v) {
        selectAllMembers();
        confirmSelection();
    }

    void onOkClick(View v) {
        // Locked items do not count here; at least one removable pick is required.
        if (selectedItems.size() == 0) {
            ToastUtils.showToast(getResources().getString(R.string.select_user_zero));
        } else {
            confirmSelection();
        }
    }


    private void showLimitTip() {
        // Mode 1 reports the VOIP maximum minus the locked items; any other mode reports 1.
        int maxCount = 1;
        if (1 == selectMode) {
            maxCount = AppConfig.VOIP_MEMBER_COUNT_MAX - fixedItems.size();
        }
        VoipCallUtils.showMaxMemberCountTip(getActivity(), maxCount);
    }


    private int countWithFixed(int count) {
        // Adds the locked items to count, plus one for the login user unless a locked item is that
        // user. For example, 2 locked others and a count of 3 gives 6. With no locked items the
        // count comes back unchanged, so the user is not added in that case.
        if (!CollectionUtils.isEmpty(fixedItems)) {
            boolean containUserSelf = false;
            // the current user is counted as well when not among the fixed items
            for (ShowListItem item : fixedItems) {
                if (User.isLoginUser(getActivity(), item.getId())) {
                    containUserSelf = true;
                    break;
                }
            }
            return containUserSelf ? fixedItems.size() + count : fixedItems.size() + count + 1;
        }
        return count;
    }

    private void selectAllMembers() {
        if (discussion != null) {
            for (ShowListItem member : discussion.mDisplayMembers) {
                // Skips members that are already selected, so nothing is added twice. refreshLists
                // has marked locked members selected, so they stay out of selectedItems.
                if (!member.getId().equals(AccountManager.getInstance().getLoginUserId(mActivity)) && !member.isSelect()) {
                    member.select(true);
                    selectedItems.add(member);
                }
            }
        }
    }

    private boolean isOverLimit(int count) {
        // True only when count is strictly above the cap, so exactly VOIP_MEMBER_COUNT_MAX in mode
        // 1, or 1 in mode 2, still passes. In mode 0 it is always false.
        return (1 == selectMode && AppConfig.VOIP_MEMBER_COUNT_MAX < count) || (2 == selectMode && 1 < count);
    }


    private void confirmSelection() {
        Intent intent = new Intent();
        // The Intent carries no data; the caller reads the picks from SelectedItemsHolder. Locked
        // items are not put into the stored list.
        SelectedItemsHolder.setSelectedItems(selectedItems);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private List<ShowListItem> searchMembers(String search) {
        List<ShowListItem> searchMembers = new ArrayList<>();
        if (discussion == null) {
            return searchMembers;
        }
        // The query is lowercased once. Username and title are lowercased before comparing, while
        // the two pinyin forms are compared as they are.
        search = search.toLowerCase();
        for (ShowListItem member : discussion.mDisplayMembers) {
            if (member.getId().equals(AccountManager.getInstance().getLoginUserId(mActivity))) {
                continue;
            }
            if (!StringUtils.isEmpty(member.getTitle()) && PinyinUtils.getPinyin(member.getTitle()).contains(search)) {
                searchMembers.add(member);
                continue;
            }
            String username = ShowListItemUtils.getUsername(member);
            // && binds tighter than ||, so each field is tested only when it is non-empty. The
            // continue above keeps a member from being added twice.
            if (!StringUtils.isEmpty(username) && username.toLowerCase().contains(search) ||
                    !StringUtils.isEmpty(member.getTitlePinyin()) && member.getTitlePinyin().contains(search)
                    || !StringUtils.isEmpty(member.getTitle()) && member.getTitle().toLowerCase().contains(search)) {
                searchMembers.add(member);
            }
        }
        return searchMembers;
    }


    private void refreshLists(boolean isHeadScroll) {
        // Rebuilds the member list from mDisplayMembers without the login user and forces every
        // locked member to selected. The head strip is filled from selectedItems only, so locked
        // members never appear there.
        if (discussion == null) {
            return;
        }
        contactAdapter.clear();
        List<ShowListItem> members = new ArrayList<>();
        for (ShowListItem member : discussion.mDisplayMembers) {
            if (!member.getId().equals(AccountManager.getInstance().getLoginUserId(mActivity))) {
                if (fixedItems.contains(member)) {
                    member.select(true);
                }
                members.add(member);
            }
        }
        contactAdapter.clear();
        contactAdapter.addAll(members);
        headAdapter.clear();
        headAdapter.addAll(selectedItems);

        // Moves the strip to its last section, where addAll has just appended the newest pick.
        if (isHeadScroll) {
            horizontalListView.setLastSection();
        }
    }

    @Override
    public void onRemove(ShowListItem member) {
        // Reached from the head adapter's remove callback and from taps in the head strip. The
        // strip does not scroll after a removal.
        selectedItems.remove(member);
        member.select(false);
        refreshLists(false);
    }


    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }


}
