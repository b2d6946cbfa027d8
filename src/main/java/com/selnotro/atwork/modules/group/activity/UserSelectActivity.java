/*
 * Hosts a contact picker that either hands a selection back to its caller or sends a prepared list
 * of messages to a chosen person, discussion or chat session. onCreate reads the intent extras,
 * adds the contact list fragment and shows it, or in the employee-list plugin flow an organization
 * tree instead. The SelectUserHead bar collects the picks and drives search. Every pick goes to
 * each ShowListItemCallback in selectListeners and updates the OK button. Results return through
 * the static SelectedItemsHolder rather than the result intent, while in send mode a pick opens a
 * confirm dialog whose handler addresses the messages and either opens ChatDetailActivity with
 * them or sends them here and finishes.
 */
package com.selnotro.atwork.modules.group.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.SelectDialogFragment;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.cordova.plugin.model.GetEmployeeListRequestJson;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.OrgNode;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.utils.ActivityUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.adapter.ChatListAdapter;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.modules.chat.detail.ChatListFragment;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageHelper;
import com.selnotro.atwork.modules.chat.messaging.TextMessageHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.contact.callback.ContactListFragment;
import com.selnotro.atwork.modules.contact.callback.OrganizationTreeFragment;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;
import com.selnotro.atwork.modules.friend.listener.MyFriendsFragment;
import com.selnotro.atwork.modules.group.component.SelectUserHead;
import com.selnotro.atwork.modules.group.discussion.DiscussionListFragment;
import com.selnotro.atwork.modules.group.listener.ShowListItemCallback;
import com.selnotro.atwork.modules.group.loader.ShowListItemLoader;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.Navigator;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSelectActivity extends AtworkBaseActivity {

    /**
     * Records which panel the screen returns to when search exits; backToCurrentView switches on
     * it, and each show method sets it.
     */
    private enum ViewModelType {
        ContactViewModel,
        ContactTreeViewModel,
        DiscussionViewModel,
        MyFriendsViewModel,
        SearchViewModel
    }


    /**
     * Passed on to the fragments and to defaultMaxCount, where DISCUSSION caps a selection at 500
     * and VOIP at AppConfig.VOIP_MEMBER_COUNT_MAX.
     */
    public enum SelectAction implements Serializable {
        DISCUSSION, VOIP;
    }


    /**
     * 转发模式
     */
    public enum SendMode implements Serializable {
        /**
         * FORWARDS_ITEM_BY_ITEM readdresses and prepares each message separately, and
         * FORWARDS_MULTIPART wraps all of them in one MultipartChatMessage. The SEND modes only
         * readdress the messages; SEND_CARD and SEND_LINK confirm through the simple alert dialog
         * instead of SelectDialogFragment.
         */
        FORWARDS_ITEM_BY_ITEM,
        FORWARDS_MULTIPART,
        SEND_MESSAGE, SEND_CARD, SEND_LINK
    }

    /**
     * SELECT returns the chosen items to the caller, and SEND_MESSAGES sends messagesToSend to a
     * pick. NO_SELECT matches neither branch in readIntentExtras or confirmSelection, so no
     * preselection is loaded and confirming does nothing. A missing extra is read as SELECT.
     */
    public enum SelectMode implements Serializable {
        NO_SELECT, SELECT, SEND_MESSAGES
    }

    /**
     * Holds the selected items passed between this screen and its callers.
     */
    public static class SelectedItemsHolder {
        /**
         * Static, so it outlives any single activity: callers fill it before launch (the factory
         * methods below do so as a side effect) and read it back after RESULT_OK.
         */
        private static List<ShowListItem> selectedItems = new ArrayList<>();

        /**
         * Swaps in a fresh ArrayList holding the same items, so a later add or remove on the
         * caller's list does not change what is held. The item objects themselves are shared.
         */
        public static void setSelectedItems(List<? extends ShowListItem> newSelectedItems) {
            selectedItems = null;
            selectedItems = new ArrayList<>();
            selectedItems.addAll(newSelectedItems);
        }

        /**
         * Returns the held list itself: clear() empties that same object, while setSelectedItems
         * swaps in a new list and leaves earlier references untouched.
         */
        public static List<ShowListItem> getSelectedItems() {
            return selectedItems;
        }

        public static void clear() {
            // Empties in place, so a list previously returned by getSelectedItems becomes empty
            // too.
            if(!CollectionUtils.isEmpty(selectedItems)) {
                selectedItems.clear();
            }
        }
    }


    private FrameLayout selectUserFragmentContainer;

    private FrameLayout contactTreeFragmentContainer;

    private FrameLayout discussionFragmentContainer;

    private FrameLayout friendsFragmentContainer;

    private  ImageView mBackView;

    private  TextView mTitleView;

    private ListView userListView;

    private  Button okButton;

    private  ContactListAdapter userListAdapter;

    private SelectUserHead selectUserHead;

    private ContactListFragment contactFragment;

    private OrganizationTreeFragment contactTreeFragment;

    private DiscussionListFragment discussionFragment;

    private MyFriendsFragment friendsFragment;

    /**
     * Receivers of selection changes. The head is always present, the contact fragment is added
     * only in SELECT mode, and the tree and friends fragments are added when first created.
     */
    private List<ShowListItemCallback> selectListeners = new ArrayList<>();

    /**
     * Read from DATA_SEND_MESSAGES. Every send path iterates this list and changes the message
     * objects in place, and createSendMessagesIntent does not add that extra itself.
     */
    private List<PostMessage> messagesToSend;
    private Organization currentOrganization;

    private SelectMode selectMode;
    private SelectAction selectAction;
    private SendMode sendMode;
    /**
     * When true, the OK button also confirms with zero picks.
     */
    private boolean canSelectNoOne = false;
    private String fromTag;

    /**
     * Used only in SEND_MESSAGES mode, where readIntentExtras starts loader 0 with it.
     */
    private ContactLoaderCallbacks loaderCallbacks = new ContactLoaderCallbacks();
    /**
     * Set to null in the plugin flow without organizations, so backToCurrentView then restores no
     * panel.
     */
    private ViewModelType currentViewModel = ViewModelType.ContactViewModel;

    /**
     * Upper bound for the selected plus not-allowed-selected count in the head. It comes from the
     * MAX extra, or from defaultMaxCount when MAX is absent or -1.
     */
    private int maxSelectCount;

    /**
     * Snapshots of each organization's root tree nodes, keyed by Organization, so that switching
     * back restores a tree without loading it again. Only addOrganizationFragment fills it.
     */
    private HashMap<Organization, List<OrgNode>> organizationContactCache = new HashMap<>();

    private boolean fromCordova;

    private boolean isContactMode;

    /**
     * True by default, so completion opens the chat screen with the messages unsent; false sends
     * them here and finishes with a toast.
     */
    private boolean needJumpChatDetail = true;

    /**
     * From NEED_SET_NOT_ALLOW_LIST, true by default. When true, held preselected items become
     * not-allowed entries in the head instead of ordinary, removable picks.
     */
    private boolean needSetNotAllowList;

    private boolean isHideMe;

    /**
     * Boxed so that null means no value was given. It is set only for Cordova launches or when an
     * employee-list request is present, and createContactTreeFragment passes it on only when
     * non-null.
     */
    private Boolean mandatoryFilterSenior;
    private boolean fromPluginGetEmployeeList;

    /**
     * Parcelable request from the employee-list plugin. Its selectedEmpList preselects employees,
     * hideMe, max and filterSenior adjust flags in readIntentExtras, and the whole request is
     * forwarded to the tree fragment.
     */
    private GetEmployeeListRequestJson employeeListRequest;


    /**
     * Builds a SEND_MESSAGES launch. The caller still has to add the DATA_SEND_MESSAGES list,
     * since the send paths iterate messagesToSend; needJumpChatDetail chooses between opening the
     * chat screen and sending in place.
     */
    public static Intent createSendMessagesIntent(Context context, SendMode mode, boolean needJumpChatDetail) {
        Intent intent = new Intent(context, UserSelectActivity.class);
        intent.putExtra("DATA_SELECTED_MODE", SelectMode.SEND_MESSAGES);
        intent.putExtra("DATA_SEND_MODE", mode);
        intent.putExtra("DATA_NEED_JUMP_CHAT_DETAIL", needJumpChatDetail);

        return intent;
    }


    /**
     * needSetNotAllowList decides whether the items in SelectedItemsHolder are locked as
     * not-allowed (true) or added as removable picks (false) when the screen opens in SELECT mode.
     */
    public static Intent createSelectModeIntent(Context context, SelectMode selectMode, boolean needSetNotAllowList) {
        Intent intent = new Intent(context, UserSelectActivity.class);
        intent.putExtra("DATA_SELECTED_MODE", selectMode);
        intent.putExtra("NEED_SET_NOT_ALLOW_LIST", needSetNotAllowList);
        return intent;
    }


    public static Intent createSelectIntent(Context context) {
        return createSelectModeIntent(context, SelectMode.SELECT, false);
    }


    /**
     * Fills SelectedItemsHolder when the intent is built, not when it is started, so building an
     * intent alone already replaces the held items. NEED_SET_NOT_ALLOW_LIST is left out and reads
     * as true, which locks those items. fromTag later gates the session-invalid receiver and the
     * VoIP registration.
     */
    public static Intent createSelectActionIntent(Context context, SelectAction selectAction, List<? extends ShowListItem> selectedItems, String fromTag) {

        Intent intent = new Intent();
        intent.putExtra("DATA_SELECTED_MODE", SelectMode.SELECT);
        intent.putExtra("DATA_SELECT_ACTION", selectAction);

        SelectedItemsHolder.setSelectedItems(selectedItems);
        intent.putExtra("DATA_FROM_TAG", fromTag);
        intent.setClass(context, UserSelectActivity.class);
        return intent;

    }

    /**
     * Preselected items stay removable and zero picks are allowed. IS_HIDE_ME reaches the tree
     * fragment and, for Cordova launches, the search filter. No select action is set, so the cap
     * is Integer.MAX_VALUE unless MAX is given.
     */
    public static Intent createSelectListIntent(Context context, List<? extends ShowListItem> selectedItems, String fromTag) {

        Intent intent = new Intent();
        intent.putExtra("DATA_SELECTED_MODE", SelectMode.SELECT);

        SelectedItemsHolder.setSelectedItems(selectedItems);

        intent.putExtra("NEED_SET_NOT_ALLOW_LIST", false);
        intent.putExtra("DATA_SELECT_CAN_NO_ONE", true);
        intent.putExtra("IS_HIDE_ME", true);
        intent.setClass(context, UserSelectActivity.class);

        return intent;

    }


    /**
     * Acts only when the screen was opened from ChatInfoFragment, matching the tag
     * case-insensitively. The invalid type, -1 when missing, is mapped to a message resource by
     * ChatListFragment.getMessageResId and handed to handleSessionInvalid.
     */
    private BroadcastReceiver sessionInvalidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ChatInfoFragment.TAG.equalsIgnoreCase(fromTag)) {
                int type = intent.getIntExtra("SESSION_INVALID_TYPE", -1);
                handleSessionInvalid(ChatListFragment.getMessageResId(type), false);
            }
        }
    };

    /**
     * Fed by broadcastOrgChange and broadcastAllOrgChange. The second sends no data_org_code, so
     * orgCodes is null in that case. selectMode is re-applied together with mandatoryFilterSenior,
     * which may be null.
     */
    private BroadcastReceiver orgCodeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> orgCodes = intent.getStringArrayListExtra("data_org_code");
            ArrayList<String> isAllOrgs = intent.getStringArrayListExtra("data_is_all_org");
            selectUserHead.setSearchModeAndOrgCodes(orgCodes, isAllOrgs);
            selectUserHead.setSelectMode(selectMode, mandatoryFilterSenior);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);
        // Views must be bound first, because readIntentExtras writes to okButton, mTitleView and
        // selectUserHead.
        bindViews();

        readIntentExtras();

        bindListeners();

        registerReceivers();

        // Must follow readIntentExtras, because the fragment's arguments copy selectMode, sendMode
        // and the Cordova flags. It must also come before showContactView and initSelectListeners,
        // which both use contactFragment.
        addContactFragment();
        if (fromPluginGetEmployeeList ) {
            // In the plugin flow with organizations enabled, OrganizationManager loads the current
            // organization and reports it to a callback that holds this activity. Without
            // organizations there is no contact panel to return to, so currentViewModel is cleared
            // and the preselected employees go straight into the head.
            if (AtworkConfig.ORG_ENABLED) {
                OrganizationManager.getInstance().loadCurrentOrganization(this, OrganizationSelectCallback.create(this));
            } else {
                currentViewModel = null;
                selectUserFragmentContainer.setVisibility(View.GONE);
                refreshFromEmployeeList();
            }
        } else {
            showContactView();
        }

        // Counts whatever preselection readIntentExtras has already put into the head.
        refreshOkButton();

        // Adapter for search results. It is created after the first panel is shown and is first
        // filled when a search result arrives.
        userListAdapter = new ContactListAdapter(this, true);
        userListAdapter.setSelectionModes(fromCordova, isContactMode);
        userListView.setAdapter(userListAdapter);

        initSelectListeners();

        // Registers with ActivityUtil only for launches from CallActivity while VoIP is enabled
        // overall but the helper's VoIP config is disabled. onDestroy checks the same condition
        // before unregistering.
        if (VoipCallUtils.isVoipEnabled(this) && !VoipCallHelper.getInstance().getVoipConfig().isEnabled() && CallActivity.TAG.equals(fromTag)) {
            ActivityUtil.register(this);
        }


    }

    /**
     * Shows the organization's tree, then adds the plugin request's preselected employees to the
     * head.
     */
    void onOrganizationSelected(Organization newSelectedOrganization) {
        showContactTreeView(newSelectedOrganization);
        refreshFromEmployeeList();
    }

    private void refreshFromEmployeeList() {
        // Does nothing without a request or when selectedEmpList is empty.
        if (employeeListRequest != null && !CollectionUtils.isEmpty(employeeListRequest.selectedEmpList)) {
            selectUserHead.onItemsAdded(employeeListRequest.selectedEmpList);
            refreshOkButton();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receivers are held by the application-wide LocalBroadcastManager and refer to this
        // activity, so they must be removed here or they would keep the activity reachable.
        unregisterReceivers();
        if (VoipCallUtils.isVoipEnabled(this) && !VoipCallHelper.getInstance().getVoipConfig().isEnabled() && CallActivity.TAG.equals(fromTag)) {
            ActivityUtil.unregister(this);
        }
    }


    private void registerReceivers() {
        // Both use the application context, matching unregisterReceivers, so register and
        // unregister address the same manager.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(sessionInvalidReceiver, new IntentFilter("SESSION_INVALID"));
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(orgCodeChangedReceiver, new IntentFilter("org_code_changed"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(sessionInvalidReceiver);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(orgCodeChangedReceiver);
    }

    private void bindViews() {
        selectUserFragmentContainer = (FrameLayout) findViewById(R.id.select_user_fragment);
        contactTreeFragmentContainer = (FrameLayout) findViewById(R.id.select_contact_tree_fragment);
        discussionFragmentContainer = (FrameLayout) findViewById(R.id.select_discussion_fragment);
        friendsFragmentContainer = (FrameLayout) findViewById(R.id.select_friends_fragment);

        userListView = (ListView) findViewById(R.id.select_user_list_view);
        selectUserHead = (SelectUserHead) findViewById(R.id.select_user_contact_head);
        okButton = (Button) findViewById(R.id.select_user_ok);

        mBackView = ((ImageView) findViewById(R.id.title_bar_select_user_back));
        mTitleView = ((TextView) findViewById(R.id.title_bar_select_user_title));

    }

    /**
     * With picks, the label shows the count; for example, 3 picks give the ok_with_num text filled
     * with 3. With none, the color turns gray only when an empty pick is forbidden; if
     * canSelectNoOne is true, the current color is left as it is.
     */
    private void refreshOkButton() {
        int selectedCount = selectUserHead.getSelectedNum();

        if (selectedCount > 0) {
            okButton.setTextColor(getResources().getColor(R.color.common_item_black));
            okButton.setText(getResources().getString(R.string.ok_with_num, selectedCount));
        } else {
            if (!canSelectNoOne) {
                okButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            }
            okButton.setText(getResources().getString(R.string.ok));
        }
    }

    private void readIntentExtras() {
        // Gray is the starting state; refreshOkButton darkens the button once items are selected.
        okButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));

        selectMode = (SelectMode) this.getIntent().getSerializableExtra("DATA_SELECTED_MODE");
        selectAction = (SelectAction) this.getIntent().getSerializableExtra("DATA_SELECT_ACTION");
        sendMode = (SendMode) this.getIntent().getSerializableExtra("DATA_SEND_MODE");
        canSelectNoOne = this.getIntent().getBooleanExtra("DATA_SELECT_CAN_NO_ONE", false);
        needJumpChatDetail = this.getIntent().getBooleanExtra("DATA_NEED_JUMP_CHAT_DETAIL", true);

        isHideMe = this.getIntent().getBooleanExtra("IS_HIDE_ME", false);

        fromCordova = getIntent().getBooleanExtra("fromcordova", false);

        // Only Cordova launches read this flag from the intent; otherwise it stays null unless an
        // employee-list request sets it below.
        if(fromCordova) {
            mandatoryFilterSenior = getIntent().getBooleanExtra("IS_MANDATORY_FILTER_SENIOR", false);
        }

        isContactMode = getIntent().getBooleanExtra("contact", false);
        messagesToSend = (List<PostMessage>) this.getIntent().getSerializableExtra("DATA_SEND_MESSAGES");
        fromTag = getIntent().getStringExtra("DATA_FROM_TAG");

        needSetNotAllowList = getIntent().getBooleanExtra("NEED_SET_NOT_ALLOW_LIST", true);

        fromPluginGetEmployeeList = getIntent().getBooleanExtra("data_from_plugin_get_employee_list", false);
        employeeListRequest = getIntent().getParcelableExtra("data_selected_userid_list");


        // The request can turn hideMe on but never off when the intent already set it. A max of 1
        // forces single-contact mode, and filterSenior replaces any value taken from the intent,
        // with 1 meaning true.
        if (employeeListRequest != null) {

            if (!isHideMe) {
                isHideMe = employeeListRequest.hideMe;
            }

            if (1 == employeeListRequest.max) {
                isContactMode = true;
            }

            mandatoryFilterSenior = (1 == employeeListRequest.filterSenior);
        }


        // A missing mode falls back to SELECT, so the later equals calls on selectMode never meet
        // null.
        if (selectMode == null) {
            selectMode = SelectMode.SELECT;
        }

        // 选择联系人
        if (selectMode.equals(SelectMode.SELECT)) {
            mTitleView.setText(getResources().getString(R.string.select_contact_title));
            // The held items come from the caller's factory call; needSetNotAllowList decides
            // whether they are locked or become ordinary picks.
            List<ShowListItem> selectedItems = SelectedItemsHolder.getSelectedItems();
            if (selectedItems != null) {
                if (needSetNotAllowList) {
                    selectUserHead.setNotAllowedSelectedContacts(selectedItems);
                } else {
                    selectUserHead.onItemsAdded(selectedItems);
                }

            }
        }
        //转发消息、 发会话
        else if (SelectMode.SEND_MESSAGES.equals(selectMode)) {
            // Send mode starts without the selection head and the OK button; showContactTreeView
            // shows both again, and showContactView hides them.
            selectUserHead.setVisibility(View.GONE);
            if (SendMode.SEND_CARD.equals(sendMode) || SendMode.SEND_LINK.equals(sendMode) || SendMode.SEND_MESSAGE.equals(sendMode)) {
                mTitleView.setText(R.string.select_send_title);
            } else {
                mTitleView.setText(getResources().getString(R.string.select_resend_title));
            }
            okButton.setVisibility(View.GONE);
            // forceLoad starts loading at once; the results reach ContactLoaderCallbacks.
            getLoaderManager().initLoader(0, null, loaderCallbacks).forceLoad();
        }


        // In Cordova single-contact mode the first row tap returns the result, so there is nothing
        // for the OK button to confirm.
        if(fromCordova &&  isContactMode) {
            okButton.setVisibility(View.GONE);
        }

        // A value of -1 means no MAX extra was given; for example, a DISCUSSION launch without MAX
        // gets 500.
        maxSelectCount = getIntent().getIntExtra("MAX", -1);

        if (-1 == maxSelectCount) {
            maxSelectCount = defaultMaxCount();
        }

    }


    /**
     * Must run after addContactFragment has created contactFragment. Only SELECT mode lets the
     * contact fragment mirror selections, while the head always does.
     */
    private void initSelectListeners() {
        selectListeners.add(selectUserHead);
        if (selectMode.equals(SelectMode.SELECT)) {
            selectListeners.add(contactFragment);
        }
    }

    /**
     * Link and card sends use the simple alert. Forward and message sends show the discussion's
     * name and avatar, falling back to the default group image when the avatar is empty. Any other
     * sendMode, including null, does nothing.
     */
    public void onDiscussionSelected(Discussion selectedDiscussion) {
        if (SendMode.SEND_LINK.equals(sendMode) || SendMode.SEND_CARD.equals(sendMode)) {
            showSendDialog(DiscussionMenuCallback.create(this, selectedDiscussion));
        } else if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode) || SendMode.FORWARDS_MULTIPART.equals(sendMode) || SendMode.SEND_MESSAGE.equals(sendMode)) {
            SelectDialogFragment forwardDialog = new SelectDialogFragment();
            forwardDialog.withTitle(getDiscussionConfirmText())
                    .withMessage(selectedDiscussion.mName);

            if (StringUtils.isEmpty(selectedDiscussion.mAvatar)) {
                forwardDialog.withIconResId(R.mipmap.default_groupchat);
            } else {
                forwardDialog.withIcon(selectedDiscussion.mAvatar);
            }

            forwardDialog.setConfirmListener(DiscussionActionCallback.create(this, selectedDiscussion));
            forwardDialog.show(getSupportFragmentManager(), "SELECT_DIALOG");
        }

    }

    /**
     * Confirm handlers for the two dialog kinds; both end in sendToDiscussion.
     */
    void onDiscussionDialogConfirmed(Discussion selectedDiscussion) {
        sendToDiscussion(selectedDiscussion);
    }

    void onDiscussionSendConfirmed(Discussion selectedDiscussion, DialogCallbacks dialog) {
        sendToDiscussion(selectedDiscussion);
    }


    @NonNull
    public String getDiscussionConfirmText() {
        // Only item-by-item forwarding uses the resend wording here. Multipart forwarding gets the
        // send wording, unlike in getSessionConfirmText.
        return SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode) ? getResources().getString(R.string.confirm_resend_to_discussion) : getResources().getString(R.string.confirm_send_to_discussion);
    }

    private void sendToDiscussion(Discussion discussion) {
        // Multipart sends take the same path as a single item, with the discussion as the target
        // item.
        if (SendMode.FORWARDS_MULTIPART.equals(sendMode)) {
            sendMultipartToItem(discussion);
        } else {
            List<PostMessage> messages = messagesToSend;
            // The login handle info supplies the sender id, domain, name and avatar for every
            // message.
            UserHandleInfo userHandleInfo = AtworkApplication.getLoginUserHandleInfo(this);

            for (PostMessage postMessage : messages) {

                prepareMessage(postMessage);

                // Addresses each message from the user to the discussion, with no org id;
                // prepareMessage has already refreshed the text or set the file expiry.
                postMessage.prepareToSend(this, userHandleInfo.mUserId, discussion.mDiscussionId, userHandleInfo.mDomainId, ChatType.User, ChatType.Discussion, postMessage.mBodyType, null, discussion, userHandleInfo.mShowName, userHandleInfo.mAvatar);

            }

            // No session is passed, so completion resolves the discussion to a Discussion session
            // and opens it by its id.
            this.completeSend(discussion, null);
        }
    }

    /**
     * Same pattern as onDiscussionSelected, but showing the person's title and avatar, with the
     * default photo as fallback.
     */
    public void onItemSelected(ShowListItem selectedContact) {
        if (SendMode.SEND_CARD.equals(sendMode) || SendMode.SEND_LINK.equals(sendMode)) {
            showSendDialog(ShowListItemMenuCallback.create(this, selectedContact));
        } else if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode) || SendMode.FORWARDS_MULTIPART.equals(sendMode) || SendMode.SEND_MESSAGE.equals(sendMode)) {
            SelectDialogFragment forwardDialog = new SelectDialogFragment();
            forwardDialog.withTitle(getSessionConfirmText())
                    .withMessage(selectedContact.getTitle());

            if (StringUtils.isEmpty(selectedContact.getAvatar())) {
                forwardDialog.withIconResId(R.mipmap.default_photo);
            } else {
                forwardDialog.withIcon(selectedContact.getAvatar());
            }
            forwardDialog.setConfirmListener(ShowListItemActionCallback.create(this, selectedContact));
            forwardDialog.show(getSupportFragmentManager(), "SELECT_DIALOG");
        }

    }

    void onItemDialogConfirmed(ShowListItem showListItem) {
        dispatchToItem(showListItem);
    }

    void onItemSendConfirmed(ShowListItem showListItem, DialogCallbacks dialog) {
        dispatchToItem(showListItem);
    }


    @NonNull
    public String getSessionConfirmText() {
        // Both forward modes get the resend wording; SEND_MESSAGE and a null sendMode get the send
        // wording.
        return !SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode) && !SendMode.FORWARDS_MULTIPART.equals(sendMode) ? getResources().getString(R.string.confirm_send_to_session) : getResources().getString(R.string.confirm_resend_to_session);
    }

    /**
     * Routes by sendMode; without a sendMode nothing is sent.
     */
    private void dispatchToItem(ShowListItem item) {
        if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode)) {
            //转发
            forwardItemsToItem(item);
        } else if (SendMode.SEND_MESSAGE.equals(sendMode) || SendMode.SEND_CARD.equals(sendMode) || SendMode.SEND_LINK.equals(sendMode)) {
            //发起单聊
            sendMessagesToItem(item);
        } else if (SendMode.FORWARDS_MULTIPART.equals(sendMode)) {
            //用于会话转发
            sendMultipartToItem(item);
        }
    }

    private void sendMultipartToSession(ChatSession chatSession) {
        // Wraps the whole messagesToSend list into one multipart message, addressed by the
        // session's org, type, id and domain.
        MultipartChatMessage multipartMessage = new MultipartChatMessage.Builder()
                .setContext(this)
                .setMessages(messagesToSend)
                .setOrgId(chatSession.orgId)
                .setToType(chatSession.type.getToType())
                .setTo(chatSession.identifier)
                .setToDomain(chatSession.mDomainId)
                .setDisplayName(chatSession.name)
                .setDisplayAvatar(AvatarLoader.getAvatarUrl(chatSession))
                .build();

        // The record is saved through ChatMessageHelper, with a callback that holds this activity
        // and the session.
        ChatMessageHelper.saveChatRecord(
                this,
                multipartMessage,
                UserSelectMessageCallback.create(this, chatSession)
        );
    }


    /**
     * Always opens the chat screen with just the multipart message, whatever needJumpChatDetail
     * says.
     */
    void onMultipartToSessionReady(ChatSession chatSession, MultipartChatMessage result) {
        this.jumpToChatDetail(null, chatSession, CollectionUtils.toList(result));
    }

    /**
     * Addressed as a user chat to the item's id and domain. It is used for people and, through
     * sendToDiscussion, for discussions.
     */
    private void sendMultipartToItem(ShowListItem item) {
        MultipartChatMessage multipartMessage = new MultipartChatMessage.Builder()
                .setContext(this)
                .setMessages(messagesToSend)
                .setToType(ChatType.User)
                .setTo(item.getId())
                .setToDomain(item.getDomainId())
                .setDisplayName(item.getTitle())
                .setDisplayAvatar(item.getAvatar())
                .build();

        ChatMessageHelper.saveChatRecord(
                this,
                multipartMessage,
                ShowListItemMessageCallback.create(this, item)
        );
    }

    void onMultipartToItemReady(final ShowListItem item, MultipartChatMessage result) {
        this.jumpToChatDetail(item, null, CollectionUtils.toList(result));
    }

    /**
     * Only readdresses the messages; unlike the forwarding paths, there is no prepareMessage or
     * prepareToSend call here.
     */
    private void sendMessagesToItem(ShowListItem item) {
        for (PostMessage postMessage : messagesToSend) {
            postMessage.to = item.getId();
            postMessage.mToDomain = item.getDomainId();
            postMessage.mToType = ChatType.User;

            postMessage.mDisplayAvatar = item.getAvatar();
            postMessage.mDisplayName = item.getTitle();

        }
        this.completeSend(item, null);
    }

    /**
     * The sender's details come from an asynchronous login-user lookup. On error nothing is sent
     * and the screen stays open.
     */
    private void forwardItemsToItem(final ShowListItem item) {
        AtworkApplication.getLoginUser(new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                List<PostMessage> messages = messagesToSend;

                for (PostMessage postMessage : messages) {
                    prepareMessage(postMessage);
                    postMessage.prepareToSend(UserSelectActivity.this, user.mUserId, item.getId(), item.getDomainId(), ChatType.User, ChatType.User, postMessage.mBodyType, null, item, user.getShowName(), user.mAvatar);
                }

                UserSelectActivity.this.completeSend(item, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * With no session given, the session is looked up by the item's id and entered first when
     * missing. If it still cannot be found, the message is dropped without notice.
     */
    private void sendMessageToSession(ShowListItem item, @Nullable ChatSession chatSession, PostMessage postMessage) {
        ChatSession session = null;
        if (chatSession == null) {
            if (ChatDataStore.getInstance().sessionMap.containsKey(item.getId())) {
                session = ChatDataStore.getInstance().sessionMap.get(item.getId());
            } else {
                SessionType sessionType = resolveSessionType(item);
                ChatItemBuilder builder = ChatItemBuilder.fromListItem(sessionType, item);
                ChatDataStore.getInstance().enterSession(builder);

                session = ChatDataStore.getInstance().sessionMap.get(item.getId());
            }
        } else {
            session = chatSession;
        }

        if (session != null) {
            ChatListManager.sendMessage(session, postMessage);
        }
    }

    /**
     * When needJumpChatDetail is true, the messages go to ChatDetailActivity unsent. When false,
     * each one is sent here, a share or send toast is shown, and the screen finishes.
     */
    private void completeSend(ShowListItem item, @Nullable ChatSession chatSession) {
        if (this.needJumpChatDetail) {
            jumpToChatDetail(item, chatSession, messagesToSend);
        } else {

            for (PostMessage postMessage : messagesToSend) {
                sendMessageToSession(item, chatSession, postMessage);
            }


            if (SendMode.SEND_LINK.equals(sendMode) || SendMode.SEND_CARD.equals(sendMode)) {
                ToastUtils.showToast(getString(R.string.share_success));
            } else {
                ToastUtils.showToast(getString(R.string.send_success));
            }

            finish();
        }
    }

    private void jumpToChatDetail(ShowListItem item, @Nullable ChatSession chatSession, List<PostMessage> toSendMessages) {

        // Without a session the item must be non-null. Its session is entered first so that the
        // chat screen can open it by the item's id; for example, forwarding to a person with no
        // existing chat creates that chat here.
        if (chatSession == null) {
            SessionType sessionType = resolveSessionType(item);

            ChatItemBuilder builder = ChatItemBuilder.fromListItem(sessionType, item);
            ChatDataStore.getInstance().enterSession(builder);

            startActivity(ChatDetailActivity.getIntent(this, item.getId(), toSendMessages));


            finish();
        } else {
            startActivity(ChatDetailActivity.getIntent(this, chatSession.identifier, toSendMessages));
            finish();
        }
    }

    /**
     * Anything that is not a Discussion is treated as a user chat, including other ShowListItem
     * types.
     */
    @NonNull
    private SessionType resolveSessionType(ShowListItem item) {
        SessionType sessionType = SessionType.User;
        if (item instanceof User || item instanceof Employee) {
            sessionType = SessionType.User;
        } else if (item instanceof Discussion) {
            sessionType = SessionType.Discussion;
        }
        return sessionType;
    }

    /**
     * Link and card sends use the simple alert. Every other mode, null included, shows the forward
     * dialog with the session's name, and dispatchToSession then ignores a null mode.
     */
    public void onSessionSelected(ChatSession selectedSession) {
        if (SendMode.SEND_LINK.equals(sendMode) || SendMode.SEND_CARD.equals(sendMode)) {
            showSendDialog(SessionMenuCallback.create(this, selectedSession));

        }
        //单个消息发送、多条合并。
        else {
            SelectDialogFragment forwardDialog = new SelectDialogFragment();
            forwardDialog.withTitle(getSessionConfirmText())
                    .withMessage(selectedSession.name);
            forwardDialog.setConfirmListener(SessionActionCallback.create(this, selectedSession));
            forwardDialog.show(getSupportFragmentManager(), "SELECT_DIALOG");
        }
    }

    void onSessionDialogConfirmed(ChatSession chatSession) {
        dispatchToSession(chatSession);
    }

    void onSessionConfirmed(ChatSession chatSession, DialogCallbacks dialog) {
        dispatchToSession(chatSession);
    }

    /**
     * Each branch ends in completeSend with the session, so the chat screen opens by the session's
     * identifier.
     */
    private void dispatchToSession(ChatSession chatSession) {
        if (SendMode.FORWARDS_MULTIPART.equals(sendMode)) {
            sendMultipartToSession(chatSession);
        } else if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode)) {
            forwardItemsToSession(chatSession);
        } else if (SendMode.SEND_MESSAGE.equals(sendMode) || SendMode.SEND_CARD.equals(sendMode) || SendMode.SEND_LINK.equals(sendMode)) {
            sendMessagesToSession(chatSession);
        }
    }

    /**
     * Readdresses each message to the session's id, domain, type and org, with the session's name
     * and avatar as display data; there is no prepareToSend here.
     */
    private void sendMessagesToSession(ChatSession chatSession) {
        for (PostMessage postMessage : messagesToSend) {
            postMessage.to = chatSession.identifier;
            postMessage.mToDomain = chatSession.mDomainId;
            postMessage.mToType = chatSession.type.getToType();
            postMessage.mOrgId = chatSession.orgId;

            postMessage.mDisplayName = chatSession.name;
            postMessage.mDisplayAvatar = AvatarLoader.getAvatarUrl(chatSession);
        }
        this.completeSend(null, chatSession);
    }

    /**
     * Goes through sendOrgMessage for each message, so every message gets the session's org id and
     * its from and to types.
     */
    private void forwardItemsToSession(ChatSession chatSession) {
        List<PostMessage> messages = messagesToSend;
        for (PostMessage postMessage : messages) {
            sendOrgMessage(
                    chatSession,
                    postMessage
            );
        }

        this.completeSend(null, chatSession);
    }

    /**
     * Reached when more than one item is picked in send mode; confirming creates a discussion from
     * the picks and sends to it. For example, four picks named A, B, C and D give the message
     * "A,B,C(4)".
     */
    public void showMultiSendDialog(final List<ShowListItem> selectedItems) {
        // 创建讨论组
        SelectDialogFragment forwardDialog = new SelectDialogFragment();
        forwardDialog.withTitle(getDiscussionCreateConfirmText())
                .withMessage(buildTitleWithCount(selectedItems));

        forwardDialog.setConfirmListener(SelectedListCallback.create(this, selectedItems));
        forwardDialog.show(getSupportFragmentManager(), "SELECT_DIALOG");

    }

    /**
     * On success the new discussion receives the messages through sendToDiscussion. A null
     * discussion stops without notice, and errors go to the group error handler.
     */
    void createDiscussionFromList(List selectedItems) {
        DiscussionManager.getInstance().createDiscussion(this, selectedItems, true, new DiscussionApi.DiscussionInfoCallback() {
            @Override
            public void onSuccess(Discussion discussion) {
                if (discussion != null) {
                    UserSelectActivity.this.sendToDiscussion(discussion);
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
            }
        });
    }

    @NonNull
    public String getDiscussionCreateConfirmText() {
        // Only item-by-item forwarding uses the resend wording.
        return SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode) ? getResources().getString(R.string.confirm_create_discussion_and_resend) : getResources().getString(R.string.confirm_create_discussion_and_send);
    }

    /**
     * The content reads send_link for SEND_LINK and send_card for any other mode.
     */
    private void showSendDialog(DialogCallbacks.PositiveListener listener) {
        CommonAlertDialog alertDialog = new CommonAlertDialog(this, CommonAlertDialog.Style.SIMPLE);
        alertDialog.setContentRes(SendMode.SEND_LINK.equals(sendMode) ? R.string.send_link : R.string.send_card).setPositiveListener(listener).show();
    }


    /**
     * The sender comes from the cached login user, not an asynchronous lookup. The anonymous item
     * only supplies the session's name and avatar as display data: its id and domain are null and
     * its parcel methods do nothing.
     */
    private void sendOrgMessage(final ChatSession chatSession, final PostMessage postMessage) {

        final String orgId = chatSession.orgId;
        User user = AtworkApplication.getLoginUser();

        final User userSelf = user;

        ShowListItem item = new ShowListItem() {
            @Override
            public boolean isSelect() {
                return false;
            }

            @Override
            public void select(boolean isSelect) {

            }

            @Override
            public String getTitle() {
                return chatSession.name;
            }

            @Override
            public String getTitlePinyin() {
                return null;
            }

            @Override
            public String getParticipantTitle() {
                return chatSession.name;
            }

            @Override
            public String getInfo() {
                return null;
            }

            @Override
            public String getAvatar() {
                return AvatarLoader.getAvatarUrl(chatSession);
            }

            @Override
            public String getId() {
                return null;
            }

            @Override
            public String getDomainId() {
                return null;
            }

            @Override
            public String getStatus() {
                return null;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {

            }
        };

        // Must run before prepareToSend, so that the text is refreshed or the file expiry set on
        // the message being addressed.
        prepareMessage(postMessage);

        postMessage.prepareToSend(this, userSelf.mUserId, chatSession.identifier, chatSession.mDomainId, chatSession.type.getFromType(), chatSession.type.getToType(), postMessage.mBodyType, orgId, item, userSelf.getShowName(), userSelf.mAvatar);
    }

    /**
     * Text messages get their display text refreshed. File messages get expiredTime set to the
     * DateUtils time that many domain expire days ahead, or -1 when expiry is off. Other types are
     * left unchanged.
     */
    private void prepareMessage(PostMessage postMessage) {
        if (postMessage instanceof TextChatMessage) {
            TextMessageHelper.refreshDisplayText((TextChatMessage) postMessage);

        } else if (postMessage instanceof FileChatMessage) {

            long expiredTime = DomainSettingsManager.getInstance().isFileExpireEnabled() ? DateUtils.getDayMillisAfter(DomainSettingsManager.getInstance().getFileExpireDays()) : -1;

            ((FileChatMessage) postMessage).expiredTime = expiredTime;

        }
    }

    public boolean isContactMode() {
        return isContactMode;
    }

    /**
     * In single-contact mode, one existing pick blocks any new one until it is removed.
     */
    public boolean isSingleContactSelected() {
        return isContactMode() && 1 == selectUserHead.getSelectedContact().size();
    }

    /**
     * Returns the ids in the head's selection order.
     */
    public List<String> getSelectedIds() {
        List<String> ids= new ArrayList<>();
        for(ShowListItem showListItem : getSelectedContacts()) {
            ids.add(showListItem.getId());
        }

        return ids;
    }

    /**
     * OK, row taps, touches and back are delegated to small listener classes; search results are
     * filtered and marked here before they are displayed.
     */
    private void bindListeners() {
        okButton.setOnClickListener(UserSelectClickListener.create(this));
        selectUserHead.setSelectUserSearchListener(new SelectUserHead.SearchListener() {
            @Override
            public void onSearched(List<? extends ShowListItem> items, List<String> filteredIds) {
                // Cordova launches hide the login user only when asked to; other launches always
                // try. filterSelf itself acts only in SELECT mode.
                if (fromCordova) {
                    if (isHideMe) {
                        filterSelf(items);
                    }

                } else {
                    filterSelf(items);
                }

                // Marks search rows whose id matches a selected item, comparing every selected
                // item with every row.
                for (ShowListItem selectd : UserSelectActivity.this.selectUserHead.getSelectedContact()) {
                    for (ShowListItem item : items) {
                        if (selectd.getId().equals(item.getId())) {
                            item.select(true);
                        }
                    }
                }
                UserSelectActivity.this.onUsersLoaded(items);
            }

            @Override
            public void onSearchExit() {
                UserSelectActivity.this.backToCurrentView();
            }

            // Removing a pick in the head clears its check in the current results, when it is
            // shown there.
            @Override
            public void onUnselect(ShowListItem selectd) {
                int selectedPosition = UserSelectActivity.this.userListAdapter.getPosition(selectd);
                if (-1 != selectedPosition) {
                    ((ShowListItem) UserSelectActivity.this.userListAdapter.getItem(selectedPosition)).select(false);
                    UserSelectActivity.this.userListAdapter.notifyDataSetChanged();
                }
            }
        });
        userListView.setOnTouchListener(UserSelectTouchListener.getInstance());
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any scroll state other than idle hides the keyboard of the search input.
                if(scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtil.hideKeyboard(UserSelectActivity.this, selectUserHead.searchInput);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        userListView.setOnItemClickListener(UserSelectItemClickListener.create(this));
        mBackView.setOnClickListener(UserSelectBackClickListener.create(this));
    }

    /**
     * The search result list leaves touches to the list itself.
     */
    static boolean handleTouch(View view, MotionEvent event) {
        return false;
    }

    void onOkClicked(View view) {
        // Zero picks show a toast unless canSelectNoOne is true.
        if (!this.canSelectNoOne && this.selectUserHead.getSelectedContact().size() == 0) {
            ToastUtils.showToast(this.getResources().getString(R.string.select_user_zero));
        } else {
            this.confirmSelection();
        }
    }

    void onContactItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShowListItem selectd = (ShowListItem) parent.getItemAtPosition(position);

        // In Cordova single-contact mode the tapped row is the result: it is toggled, stored alone
        // in the holder and returned with RESULT_OK.
        if(fromCordova &&  isContactMode) {
            selectd.select(!selectd.isSelect());

            List<ShowListItem> items = new ArrayList<>(1);
            items.add(selectd);
            SelectedItemsHolder.setSelectedItems(items);
            setResult(RESULT_OK, new Intent());
            finish();

        } else {
            // Items in the head's allowedContacts list ignore taps; onUsersLoaded shows them
            // checked.
            if (this.getAllowedContacts().contains(selectd)) return;

            // A selected row can always be cleared, but a new pick needs room under
            // maxSelectCount. For example, with a cap of 500 and 500 already counted, the limit
            // alert is shown instead.
            if (selectd.isSelect() || canSelectMore()) {

                // In single-contact mode with one pick already made, a tap on an unselected row is
                // ignored without an alert.
                if (selectd.isSelect() || !isSingleContactSelected()) {
                    selectd.select(!selectd.isSelect());

                    ((ContactListItemView) view).setItem(selectd);
                    this.notifyItemSelection(selectd);
                    this.selectUserHead.searchInput.setText("");
                }
            } else {
                Navigator.showSelectLimitAlert(this, selectAction);

            }
        }
    }

    void onBackClicked(View view) {
        KeyboardUtil.hideKeyboard(new WeakReference<Activity>(this));

        this.onBackPressed();
    }

    /**
     * SELECT hands the head's picks back through SelectedItemsHolder with an empty result intent,
     * and the transition override follows finish. SEND_MESSAGES with one pick reuses the
     * single-item confirm dialog; with more picks it offers to create a discussion.
     */
    protected void confirmSelection() {
        if (SelectMode.SELECT.equals(selectMode)) {
            Intent intent = new Intent();

            SelectedItemsHolder.setSelectedItems(selectUserHead.getSelectedContact());
            KeyboardUtil.hideKeyboard(this);
            setResult(RESULT_OK, intent);
            finish();

            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else if (selectMode.equals(SelectMode.SEND_MESSAGES)) {
            List<ShowListItem> selectedItems = selectUserHead.getSelectedContact();

            if (selectedItems.size() == 1) {
                onItemSelected(selectedItems.get(0));
                return;
            }

            this.showMultiSendDialog(selectedItems);
        }
    }

    /**
     * When currentViewModel is null, as in the plugin flow without organizations, no panel is
     * restored and only the list is hidden.
     */
    private void backToCurrentView() {
        userListView.setVisibility(View.GONE);
        if (ViewModelType.ContactTreeViewModel.equals(currentViewModel)) {
            this.showContactTreeView(currentOrganization);
        } else if (ViewModelType.ContactViewModel.equals(currentViewModel)) {
            this.showContactView();
        } else if (ViewModelType.DiscussionViewModel.equals(currentViewModel)) {
            this.showDiscussionView();
        } else if(ViewModelType.MyFriendsViewModel.equals(currentViewModel)) {
            this.showFriendsView();
        }
    }

    @Override
    public void onBackPressed() {
        // From the tree, discussion or friends panel, back returns to the contact list; the plugin
        // flow, which starts on the tree, closes instead.
        if (this.isSubFragmentVisible() && !fromPluginGetEmployeeList) {
            this.showContactView();
        } else {
            finish(true);
        }
    }


    public boolean isSubFragmentVisible() {
        // && binds tighter than ||, so the result is true when any of the three fragments exists
        // and is visible.
        return contactTreeFragment != null && contactTreeFragment.isVisible() || discussionFragment != null && discussionFragment.isVisible() || friendsFragment != null && friendsFragment.isVisible()  ;
    }


    /**
     * Bulk form of notifyItemSelection: every listener receives the same list, and the OK button
     * is refreshed once at the end.
     */
    public void notifySelectionChanged(List<? extends ShowListItem> items, boolean selected) {
        for (ShowListItemCallback listener : selectListeners) {
            if (selected) {
                listener.onItemsAdded(items);
            } else {
                listener.onItemsRemoved(items);
            }
        }

        this.refreshOkButton();
    }

    /**
     * Reads the item's current state, so callers toggle the item first.
     */
    public void notifyItemSelection(ShowListItem selectd) {
        for (ShowListItemCallback listener : selectListeners) {
            if (selectd.isSelect()) {
                listener.onItemChecked(selectd);
            } else {
                listener.onItemUnchecked(selectd);
            }
        }

        this.refreshOkButton();
    }

    private void addContactFragment() {
        // The commit runs later, but showContactView's transaction is queued after it, so the
        // fragment is added before it is shown.
        this.getSupportFragmentManager().beginTransaction().add(R.id.select_user_fragment, this.createContactFragment()).commit();
    }

    /**
     * Only used in SEND_MESSAGES mode, where it supplies a ShowListItemLoader for loader 0.
     */
    private class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            this.onDataLoaded(loader, (List) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        @Override
        public Loader<List<ChatSession>> onCreateLoader(int id, Bundle args) {
            return new ShowListItemLoader(UserSelectActivity.this);
        }

        public void onDataLoaded(Loader<List<ChatSession>> loader, List<ChatSession> items) {
            new ChatListAdapter(UserSelectActivity.this, items);
        }
    }

    public void onUsersLoaded(List<? extends ShowListItem> showListItems) {
        this.hideAllFragments();
        // Items in allowedContacts are forced to checked before they are displayed.
        for (ShowListItem item : showListItems) {
            if (this.selectUserHead.allowedContacts.contains(item)) {
                item.select(true);
            }
        }

        // Replaces the previous results completely.
        this.userListAdapter.clear();
        this.userListAdapter.addAll(showListItems);

        // With contact visibility enabled, fetches visibility for all shown ids asynchronously,
        // through a callback that holds this activity.
        if (!showListItems.isEmpty() && AppConfig.getInstance().isContactVisibilityEnabled()) {
            List<String> uids = new ArrayList<>();
            for (ShowListItem item : showListItems) {
                uids.add(item.getId());
            }
            ContactVisibilityCache.getInstance().fetchVisibilityAsync(this, uids, UserSelectDataCallback.create(this));
        }
    }


    /**
     * A null result leaves the list as drawn.
     */
    void onDataRefreshed(List items) {
        if (items != null) {
            userListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Besides hiding every fragment container, this shows the search list.
     */
    private void hideAllFragments() {
        userListView.setVisibility(View.VISIBLE);
        selectUserFragmentContainer.setVisibility(View.GONE);
        contactTreeFragmentContainer.setVisibility(View.GONE);
        discussionFragmentContainer.setVisibility(View.GONE);
        friendsFragmentContainer.setVisibility(View.GONE);

    }

    public List<ShowListItem> getSelectedContacts() {
        return selectUserHead.getSelectedContact();
    }

    /**
     * Returns the head's list itself, not a copy.
     */
    public List<ShowListItem> getAllowedContacts() {
        return selectUserHead.allowedContacts;
    }

    /**
     * Null entries are skipped.
     */
    public List<String> getAllowedIds() {
        List<String> allowedIds = new ArrayList<>();
        for (ShowListItem showListItem : selectUserHead.allowedContacts) {
            if (showListItem != null) {
                allowedIds.add(showListItem.getId());
            }
        }
        return allowedIds;
    }


   /**
    * In SEND_MESSAGES mode the head and OK button are hidden again here, undoing
    * showContactTreeView. The contact fragment's organizations are then broadcast with all-org
    * search modes, and orgCodeChangedReceiver applies them to the head's search.
    */
   public void showContactView() {
        selectUserFragmentContainer.setVisibility(View.VISIBLE);
        userListView.setVisibility(View.GONE);
        contactTreeFragmentContainer.setVisibility(View.GONE);
        discussionFragmentContainer.setVisibility(View.GONE);
        friendsFragmentContainer.setVisibility(View.GONE);

        if (selectMode.equals(SelectMode.SEND_MESSAGES)) {
            selectUserHead.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        if (discussionFragment != null) {
            transaction.hide(discussionFragment);
        }

        if (contactTreeFragment != null) {
            transaction.hide(contactTreeFragment);
        }

        if(friendsFragment != null) {
            transaction.hide(friendsFragment);
        }

        transaction.addToBackStack(null).show(contactFragment).commit();
        currentViewModel = ViewModelType.ContactViewModel;

        if (!CollectionUtils.isEmpty(contactFragment.getOrganizations())) {
            broadcastOrgChange(this, contactFragment.getOrganizations(), SelectUserHead.SearchMode.getAllOrgModes());
        }
    }

   /**
    * The discussion fragment is created and added on first use only; it is not added to
    * selectListeners.
    */
   public void showDiscussionView() {
        discussionFragmentContainer.setVisibility(View.VISIBLE);
        userListView.setVisibility(View.GONE);
        selectUserFragmentContainer.setVisibility(View.GONE);
        contactTreeFragmentContainer.setVisibility(View.GONE);
        friendsFragmentContainer.setVisibility(View.GONE);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (discussionFragment == null) {
            transaction.add(R.id.select_discussion_fragment, this.createDiscussionFragment());
        }

        if (contactTreeFragment != null) {
            transaction.hide(contactTreeFragment);
        }

        if (contactFragment != null) {
            transaction.hide(contactFragment);
        }

        if(friendsFragment != null) {
            transaction.hide(friendsFragment);
        }

        transaction.addToBackStack(null).show(discussionFragment).commit();
        currentViewModel = ViewModelType.DiscussionViewModel;
    }

    /**
     * createFriendsFragment assigns the field before it is added to selectListeners, so on first
     * use the friends fragment joins the listeners once.
     */
    public void showFriendsView() {
        friendsFragmentContainer.setVisibility(View.VISIBLE);
        discussionFragmentContainer.setVisibility(View.GONE);
        userListView.setVisibility(View.GONE);
        selectUserFragmentContainer.setVisibility(View.GONE);
        contactTreeFragmentContainer.setVisibility(View.GONE);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (friendsFragment == null) {
            transaction.add(R.id.select_friends_fragment, this.createFriendsFragment());
            selectListeners.add(friendsFragment);
        }

        if (contactTreeFragment != null) {
            transaction.hide(contactTreeFragment);
        }

        if (contactFragment != null) {
            transaction.hide(contactFragment);
        }
        if(discussionFragment != null) {
            transaction.hide(discussionFragment);
        }

        transaction.addToBackStack(null).show(friendsFragment).commit();
        currentViewModel = ViewModelType.MyFriendsViewModel;
    }

    /**
     * addOrganizationFragment creates or retargets the tree fragment inside this transaction
     * before it is shown. currentOrganization lets backToCurrentView reopen the same organization.
     */
    public void showContactTreeView(Organization organization) {
        contactTreeFragmentContainer.setVisibility(View.VISIBLE);
        selectUserFragmentContainer.setVisibility(View.GONE);
        discussionFragmentContainer.setVisibility(View.GONE);
        friendsFragmentContainer.setVisibility(View.GONE);
        userListView.setVisibility(View.GONE);

        if (selectMode.equals(SelectMode.SEND_MESSAGES)) {
            okButton.setVisibility(View.VISIBLE);
            selectUserHead.setVisibility(View.VISIBLE);
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.addOrganizationFragment(organization, transaction);

        if (contactFragment != null) {
            transaction.hide(contactFragment);
        }
        if (discussionFragment != null) {
            transaction.hide(discussionFragment);
        }

        if (friendsFragment != null) {
            transaction.hide(friendsFragment);
        }

        transaction.addToBackStack(null).show(contactTreeFragment).commit();
        currentViewModel = ViewModelType.ContactTreeViewModel;
        currentOrganization = organization;
    }

    /**
     * The first call creates and registers the tree. Later calls save the current root nodes under
     * the old organization, then restore the new one's nodes from the cache or load them. For
     * example, with A, then B, then A again, B is loaded and the second A comes from the snapshot
     * taken when leaving A. Lookup relies on Organization equality.
     */
    public void addOrganizationFragment(Organization organization, FragmentTransaction transaction) {
        if (contactTreeFragment == null) {
            transaction.add(R.id.select_contact_tree_fragment, this.createContactTreeFragment(organization));
            selectListeners.add(contactTreeFragment);
        } else {
            // Cache the current tree of the previous organization and restore the cached one if present
            List<OrgNode> lastRootItems = new ArrayList<>();
            // A copy is needed because rootItems.clear() below empties the fragment's own list
            // when a snapshot is restored.
            lastRootItems.addAll(contactTreeFragment.rootItems);
            organizationContactCache.put(contactTreeFragment.organization, lastRootItems);
            contactTreeFragment.setOrganization(organization);
            List<OrgNode> organizationContacts = organizationContactCache.get(organization);
            // An empty snapshot counts as missing, so a tree with no roots is loaded again.
            if (CollectionUtils.isEmpty(organizationContacts)) {
                contactTreeFragment.clearTree();
                contactTreeFragment.loadRootOrganizations();
            } else {
                contactTreeFragment.rootItems.clear();
                contactTreeFragment.rootItems.addAll(organizationContacts);
                contactTreeFragment.refresh();
            }
        }
    }


    /**
     * Created once; its arguments are fixed at that moment.
     */
    private Fragment createFriendsFragment() {
        if(friendsFragment == null) {
            friendsFragment = new MyFriendsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("DATA_SELECTED_MODE", selectMode);
            bundle.putSerializable("DATA_SELECT_ACTION", selectAction);

            friendsFragment.setArguments(bundle);
        }

        return friendsFragment;
    }


    /**
     * Created once; its arguments are fixed at that moment.
     */
    private Fragment createDiscussionFragment() {
        if (discussionFragment == null) {
            discussionFragment = new DiscussionListFragment();
            Bundle bundle = new Bundle();

            bundle.putSerializable("DATA_SELECTED_MODE", selectMode);
            bundle.putSerializable("DATA_SELECT_ACTION", selectAction);
            discussionFragment.setArguments(bundle);
        }
        return discussionFragment;
    }


    /**
     * Forwards SELECT_CONTACTS_CALLBACK from the intent when present and turns off the fragment's
     * own title bar.
     */
    private Fragment createContactFragment() {
        if (contactFragment == null) {
            contactFragment = new ContactListFragment();
            Bundle bundle = new Bundle();

            ArrayList callbacks = getIntent().getParcelableArrayListExtra("SELECT_CONTACTS_CALLBACK");

            if (callbacks != null) {
                bundle.putParcelableArrayList("SELECT_CONTACTS_CALLBACK", callbacks);
            }

            bundle.putSerializable("DATA_SELECTED_MODE", selectMode);
            bundle.putSerializable("DATA_SELECT_ACTION", selectAction);
            bundle.putSerializable("DATA_SEND_MODE", sendMode);
            bundle.putBoolean("SHOW_TITLE_BAR", false);
            bundle.putBoolean("fromcordova", fromCordova);
            bundle.putBoolean("contact", isContactMode);
            contactFragment.setArguments(bundle);
        }

        return contactFragment;
    }

    /**
     * Also forwards the plugin request, the organization, the hide-me flag and, when set, the
     * senior filter. Arguments are fixed at first creation, and later organizations arrive through
     * setOrganization.
     */
    public Fragment createContactTreeFragment(Organization organization) {
        if (contactTreeFragment == null) {
            contactTreeFragment = new OrganizationTreeFragment();
            Bundle bundle = new Bundle();
            ArrayList callbacks = getIntent().getParcelableArrayListExtra("SELECT_CONTACTS_CALLBACK");
            if (callbacks != null) {
                bundle.putParcelableArrayList("SELECT_CONTACTS_CALLBACK", callbacks);
            }

            if (employeeListRequest != null) {
                bundle.putParcelable("data_selected_userid_list", employeeListRequest);
            }
            bundle.putParcelable(EmployeeTreeActivity.ORG_DATA_KEY, organization);
            bundle.putSerializable("DATA_SELECTED_MODE", selectMode);
            bundle.putSerializable("DATA_SELECT_ACTION", selectAction);
            bundle.putBoolean("IS_HIDE_ME", isHideMe);

            if (mandatoryFilterSenior != null) {
                bundle.putBoolean("IS_MANDATORY_FILTER_SENIOR", mandatoryFilterSenior);
            }

            bundle.putBoolean("fromcordova", fromCordova);
            bundle.putBoolean("contact", isContactMode);
            contactTreeFragment.setArguments(bundle);
        }
        return contactTreeFragment;
    }

    /**
     * Counts only items not already in the head, and fails as soon as the head's count plus the
     * new count exceeds the cap. For example, with a cap of 500, 498 counted and three new items,
     * the third makes 501, so the result is false.
     */
    public boolean canSelectAll(List<? extends ShowListItem> selectedList) {
        int count = 0;
        for (ShowListItem show : selectedList) {
            if (!selectUserHead.containsContact(show)) {
                count++;
            } else {
                continue;
            }
            if (selectUserHead.getSelectedAndNotAllowedSelectedNum() + count > maxSelectCount) {
                return false;
            }
        }

        return true;
    }

    public boolean canSelectMore() {
        // True while one more pick fits; for example, a cap of 500 with 499 counted gives 500 <=
        // 500.
        return selectUserHead.getSelectedAndNotAllowedSelectedNum() + 1  <= maxSelectCount;
    }


    /**
     * Caps are 500 for DISCUSSION, AppConfig.VOIP_MEMBER_COUNT_MAX for VOIP, and otherwise
     * effectively unlimited at Integer.MAX_VALUE.
     */
    private int defaultMaxCount() {
        int result = Integer.MAX_VALUE;
        if (SelectAction.DISCUSSION.equals(selectAction)) {
            result = 500;
        } else if (SelectAction.VOIP.equals(selectAction)) {
            result = AppConfig.VOIP_MEMBER_COUNT_MAX;
        }
        return result;
    }


    /**
     * Joins at most the first three titles with commas and drops the trailing comma, so titles A
     * and B give "A,B".
     */
    private String buildTitleNames(List<ShowListItem> selectedItems) {
        StringBuilder discussionTitle = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            ShowListItem showListItem = selectedItems.get(i);
            discussionTitle.append(showListItem.getTitle()).append(",");
            if (i == 2) {
                break;
            }
        }
        return (String) discussionTitle.subSequence(0, discussionTitle.length() - 1);
    }

    private String buildTitleWithCount(List<ShowListItem> selectedItems) {
        StringBuilder stringBuilder = new StringBuilder(buildTitleNames(selectedItems));
        // The count is added only beyond three items, because only then is the name list
        // incomplete.
        if (3 < selectedItems.size()) {
            stringBuilder.append("(").append(selectedItems.size()).append(")");
        }
        return stringBuilder.toString();
    }

    /**
     * Only SELECT mode removes the user; send-mode searches keep it. removeSelfFromList changes
     * the given list in place.
     */
    private void filterSelf(List<? extends ShowListItem> items) {
        if (selectMode.equals(SelectMode.SELECT)) {
            removeSelfFromList(items);

        }
    }

    public List<? extends ShowListItem> removeSelfFromList(List<? extends ShowListItem> items) {
        return removeUserFrom(items, AtworkApplication.getLoginUser());
    }


    private List<? extends ShowListItem> removeUserFrom(List<? extends ShowListItem> items, User user) {
        // Relies on equals between the list items and the login User; only the first match is
        // removed.
        if (items.contains(user)) {
            items.remove(user);
        }
        return items;
    }

    /**
     * Single-organization form: wraps the organization in a list and delegates.
     */
    public static void broadcastOrgChange(Context context, Organization organization, ArrayList<String> isAllOrg) {
        List<Organization> organizationList = new ArrayList<>(); organizationList.add(organization);
        broadcastOrgChange(context, organizationList, isAllOrg);
    }

    /**
     * A null context makes this a no-op. Otherwise it sends the org codes and search modes as
     * org_code_changed, which orgCodeChangedReceiver applies to the head.
     */
    public static void broadcastOrgChange(Context context, List<Organization> organization, ArrayList<String> isAllOrg) {
        if(context != null) {
            Intent intent = new Intent("org_code_changed");
            intent.putStringArrayListExtra("data_org_code", Organization.getOrgCodes(organization));
            intent.putStringArrayListExtra("data_is_all_org", isAllOrg);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }

    /**
     * Sends only the search modes, so the receiver gets null org codes.
     */
    public static void broadcastAllOrgChange(Context context, ArrayList<String> isAllOrgCodes) {
        if(context != null) {
            Intent intent = new Intent("org_code_changed");
            intent.putStringArrayListExtra("data_is_all_org", isAllOrgCodes);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
