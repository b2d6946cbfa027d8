/*
 * Shows and edits the settings of one conversation: a chat with a single user, a group discussion,
 * or an app session. initData takes the chat type and id from a ChatSession argument or from
 * separate extras, and each onResume calls loadChatInfo to branch on that type. A single chat
 * fetches the peer and its settings. A discussion fetches the discussion, renders it, then applies
 * its server settings. An app session shows the app name and pin row. Server calls answer through
 * callbacks that refresh the views, with busy and loadingDialog marking work in progress.
 * lastSettingTime lets server settings win over local config reads started earlier.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.WatermarkCache;
import com.velbevan.db.service.dao.WatermarkDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.service.MessageApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.model.UserSettingsResponse;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.NotScrollGridView;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.helper.AppManager;
import com.selnotro.atwork.helper.ConfigSettingTasks;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.helper.VoipLoader;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.support.AtworkConstants;
import com.selnotro.atwork.infrastructure.constants.ErrorCodes;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.DropboxPreferences;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SettingCategory;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.ShowListItemUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionQrcodeActivity;
import com.selnotro.atwork.modules.chat.adapter.ChatMemberAdapter;
import com.selnotro.atwork.modules.chat.adapter.MemberMode;
import com.selnotro.atwork.modules.chat.messaging.BurnModeHelper;
import com.selnotro.atwork.modules.chat.messaging.MessageHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ConversationStateTask;
import com.selnotro.atwork.modules.common.fragment.BackHandledFragment;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRWSettingActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionModifyActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.fragment.DiscussionModifyFragment;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.infrastructure.utils.MessageParser;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The instance is retained across activity recreation, so its fields outlive the views.
 * onCreateView, onViewCreated and onActivityCreated run again for each new view and rebuild views,
 * listeners and loaded data.
 */
public class ChatInfoFragment extends BackHandledFragment {
    public static final String TAG = ChatInfoFragment.class.getSimpleName();
    /**
     * Peer user of a single chat, set when loadUserChat's fetch succeeds. It is null before that
     * and for discussions and apps, which onRoamingConfirm allows for by falling back to the
     * arguments.
     */
    private User currentUser;
    /**
     * Taken from session.type or the CHAT_INFO_TYPE extra in initData. loadChatInfo and several
     * handlers call equals on it, so it must be set before the first onResume.
     */
    private SessionType chatType;
    /**
     * Used as the user id by fetchUserById, the discussion id by fetchDiscussionAsync and the app
     * id by loadAppDetail. It is also the key for notification state, pinning and WeChat sync
     * flags.
     */
    private String chatIdentifier;
    private String mDomainId;
    private String mOrgId;
    /**
     * Set only in loadDiscussionInfo's onSuccess and null until then. Most update and click
     * methods read it without a check, so they are only reached once a discussion has loaded.
     */
    private Discussion discussion;
    /**
     * Session passed in the arguments, or null when the screen was opened with separate extras.
     * toggleSetTop and loadAppInfo fall back to ChatDataStore or the bare identifier in that case.
     */
    private ChatSession session;

    private RelativeLayout ownerLayout;
    private TextView groupNameView;
    private TextView groupCountView;
    private TextView createTimeView;
    private TextView groupOwnerView;
    private TextView detailInfoTitleView;
    private TextView detailInfoView;
    private TextView titleView;
    private ImageView groupOwnerAvatar;
    private ImageView groupOwnerArrow;

    private View moreLayout;
    private View appNameLayout;
    private TextView appNameView;

    private NotScrollGridView memberGrid;
    private ChatMemberAdapter memberAdapter;

    /**
     * True while a member add or owner transfer is in flight. onResume skips loadChatInfo while it
     * is set, so returning from the picker does not reload over the pending change.
     */
    private boolean busy = false;
    /**
     * Carries notification state into messageNoticeSwitch. The handler is given to
     * ConversationStateTask in initData, onUserSettingLoaded, onDiscussionSettingsLoaded and
     * toggleMessageNotice.
     */
    private NoticeHandler handler = new NoticeHandler(this);
    private WorkplusSwitchCompat messageNoticeSwitch;
    private WorkplusSwitchCompat syncWechatSwitch;
    private View syncWechatLayout;
    private View otherView;
    private TextView exitGroupView;
    private View roamingMessagesView;
    private View groupInfoView;
    private RelativeLayout setTopLayout;
    private WorkplusSwitchCompat setTopSwitch;
    private View setTopDivider;
    private LoadingController loadingDialog;

    /**
     * Decides which action tiles the member grid shows, which grid positions act as add or remove,
     * and the member count at which the more button appears. It stays null until a load picks a
     * mode.
     */
    private MemberMode memberMode = null;

    /**
     * Cleared by showMemberListOnly when the expanded list has nothing more to reveal, and set
     * again by showGroupInfoView. While false, updateMoreButton always hides the button.
     */
    private boolean showMoreEnabled = true;
    /**
     * True while the full info page is shown and false in member-only mode. It picks the title
     * string in updateTitle and whether loadDiscussionInfo makes groupInfoView visible.
     */
    private boolean showGroupInfo = true;

    // group name, qrcode and detail entries
    private RelativeLayout groupNameLine;
    private RelativeLayout qrcodeLayout;
    private RelativeLayout detailInfoLine;

    private View watermarkLayout;
    private WorkplusSwitchCompat watermarkSwitch;

    private View groupFileLayout;
    private View groupFileLine;

    private RelativeLayout groupAvatarLayout;
    private ImageView groupAvatarView;

    // owner options
    private LinearLayout ownerHandleArea;
    private RelativeLayout ownerOnlyAddLayout;
    private WorkplusSwitchCompat canMemberHandleSwitch;
    private RelativeLayout transferOwnerLayout;

    /**
     * Ids whose online state was asked for. queryMemberStates inserts each new batch at the front,
     * and removeMemberId drops a removed member's id.
     */
    private List<String> pendingUserIds = new ArrayList<>();
    /**
     * Wall-clock milliseconds when server discussion settings last arrived. -1 means they have not
     * arrived yet, so every local config read is accepted until then.
     */
    private long lastSettingTime = -1;
    /**
     * True until the first discussion load finishes. Only that first load forces the full info
     * page, so later reloads from onResume keep a member-only view the user opened.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields, such as discussion and busy, when the activity is
        // recreated. onCreate does not run again, but the view callbacks do.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_info, container, false);
        // initViews must run first, because the title text and setupDetailWidthListener both use
        // views it looks up.
        initViews(view);
        titleView.setText(getResources().getString(R.string.chat_info_title));
        setupDetailWidthListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // getView is available here because onCreateView has returned, and bindListeners needs it
        // for the back button. initData runs last and sets chatType and loadingDialog, which
        // onActivityCreated and onResume rely on.
        registerReceivers();
        bindListeners();
        initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so initData has already built loadingDialog and set chatType.
        // For discussions this dialog is dismissed by loadDiscussionInfo's callbacks.
        if (SessionType.Discussion.equals(chatType) && loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the member tiles each time the screen returns, before any reload.
        if(memberAdapter != null) {
            memberAdapter.refresh();
        }

        // Reloads on every resume, so changes made in the name, intro, QR or member screens appear
        // when the user comes back. An add or transfer still running is not overwritten.
        if (!busy) {
            loadChatInfo();
        }

        // Reads the stored pin state. Only top == 1 changes the switch, turning it on; any other
        // value leaves the switch as it is.
        ChatSession chatSession = ChatDataStore.getInstance().getSession(chatIdentifier, null);
        if(chatSession != null && 1 == chatSession.top){
            setTopSwitch.setChecked(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceivers, which runs in onViewCreated.
        unregisterReceivers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Closes this screen when another part of the app calls sendFinishBroadcast for the same chat
     * id.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"ACTION_FINISH".equals(intent.getAction())) {
                return;
            }

            String identifier = intent.getStringExtra("DATA_CHAT_IDENTIFIER");
            // equals on chatIdentifier tolerates a missing extra: a null identifier simply does
            // not match.
            if (chatIdentifier.equals(identifier)) {
                finish(false);
            }
        }
    };

    /**
     * Only redraws the grid from data it already holds. Nothing is fetched again.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            memberAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Closes the screen when this session becomes invalid, comparing ids without regard to case. A
     * missing type extra reads as -1, and ChatListFragment.getMessageResId turns the type into the
     * message shown.
     */
    private BroadcastReceiver sessionInvalidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String identifier = intent.getStringExtra("SESSION_INVALID_ID");
            int type = intent.getIntExtra("SESSION_INVALID_TYPE", -1);

            if (!TextUtils.isEmpty(identifier) && identifier.equalsIgnoreCase(chatIdentifier)) {
                finishWithMessage(ChatListFragment.getMessageResId(type));
            }
        }
    };

    /**
     * Static so other screens can close an open info screen for a chat without holding a reference
     * to it. The broadcast goes through LocalBroadcastManager, so only receivers in this process
     * see it.
     */
    public static void sendFinishBroadcast(Context context, String identifier) {
        Intent intent = new Intent("ACTION_FINISH");
        intent.putExtra("DATA_CHAT_IDENTIFIER", identifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Static, holding the fragment through a WeakReference, so queued messages do not keep a
     * destroyed fragment alive. Once the fragment is collected, messages are dropped.
     */
    public static class NoticeHandler extends Handler {
        public WeakReference<ChatInfoFragment> activityRef;

        public NoticeHandler(ChatInfoFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatInfoFragment fragment = activityRef.get();
            if (fragment != null) {
                // What 4 unchecks the notification switch and 5 checks it. Any other what is
                // ignored.
                switch (msg.what) {
                    case 4:
                        fragment.messageNoticeSwitch.setChecked(false);
                        break;
                    case 5:
                        fragment.messageNoticeSwitch.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * List.remove(Object) drops only the first matching entry, so an id queried twice stays in the
     * list once.
     */
    public void removeMemberId(ShowListItem showListItem) {
        pendingUserIds.remove(showListItem.getId());
    }

    @Override
    protected void updateAvatar(String mediaId) {
        // The local model takes the new avatar first, and updateGroupInfo then sends the whole
        // discussion.
        discussion.mAvatar = mediaId;
        // Needs discussion to be loaded, since both this line and updateGroupInfo use it.
        updateGroupInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from memberListener.add and 2 from onTransferOwnerClick.
        if (requestCode == 1) {
            handleSelectResult(resultCode, data);
        } else if (requestCode == 2) {
            handleTransferResult(resultCode);
        }
    }

    /**
     * The chosen users are read from UserSelectActivity.SelectedItemsHolder, not from the result
     * intent. A discussion gains them as members, while a single chat becomes a new discussion
     * with them and the peer.
     */
    private void handleSelectResult(int resultCode, Intent data) {
        if (null == getActivity() || Activity.RESULT_OK != resultCode) {
            return;
        }

        List<ShowListItem> selectedModelList = UserSelectActivity.SelectedItemsHolder.getSelectedItems();

        final List<UserHandleInfo> users = ShowListItemUtils.toUserHandleInfoList(selectedModelList);

        // Only the discussion branch sets busy, because it changes this screen's own discussion.
        // The single-chat branch opens a different chat when it finishes.
        if (chatType.equals(SessionType.Discussion)) {
            busy = true;
            loadingDialog.show();
            createDiscussionWithUsers(users);
        } else if (chatType.equals(SessionType.User)) {
            // Adds the peer so the new group holds both the picked users and the current chat
            // partner.
            selectedModelList.add(currentUser);
            loadingDialog.showMessage(getResources().getString(R.string.create_group_ing));
            createDiscussion(selectedModelList);
        }

        // Queries online state for the picked users in both branches. It does not wait for the
        // server to accept them.
        queryMemberStates(UserHandleInfo.toUserIdList(users));
    }

    /**
     * The shared holder is copied and then cleared, so a later pick starts empty. Only the first
     * selected item becomes the new owner.
     */
    private void handleTransferResult(int resultCode) {
        if (getActivity() == null || Activity.RESULT_OK != resultCode) {
            return;
        }

        List<ShowListItem> showModelList = new ArrayList<>();
        showModelList.addAll(UserSelectActivity.SelectedItemsHolder.getSelectedItems());
        UserSelectActivity.SelectedItemsHolder.clear();


        busy = true;
        loadingDialog.show();
        ShowListItem modelInfo = showModelList.get(0);
        DiscussionManager.getInstance().transferOwner(getActivity(), discussion, modelInfo, new RequestCallback() {

            @Override
            public void onSuccess() {
                // refreshAll repeats the isOwner checks, so the owner-only rows, avatar and
                // watermark follow whatever owner the discussion object now holds.
                updateDiscussionInfo(discussion);
                refreshAll();
                loadingDialog.dismiss();
                toast(R.string.group_owner_transfer_successfully);
                busy = false;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
                busy = false;
            }
        });
    }

    /**
     * Full User objects are fetched first because addMembersToDiscussion adds them to the local
     * model. On failure the dialog is dismissed and busy is cleared.
     */
    private void createDiscussionWithUsers(List<UserHandleInfo> users) {
        UserManager.getInstance().fetchUsersByIds(getActivity(), UserHandleInfo.toUserIdList(users),
                true, new UserApi.UserErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        busy = false;
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Object... result) {
                        // The first result element is cast to List<User> without a check, so
                        // fetchUsersByIds must put the user list there.
                        List<User> users = (List<User>) result[0];
                        addMembersToDiscussion(users);
                    }
                });
    }

    /**
     * Creates a discussion from userList and, when the server returns it, opens its chat screen. A
     * null result only closes the dialog. busy is not touched, since this screen's data does not
     * change.
     */
    private void createDiscussion(List<ShowListItem> userList) {
        DiscussionManager.getInstance().createDiscussion(getActivity(), userList, true,
            new DiscussionApi.DiscussionInfoCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Discussion result) {
                    loadingDialog.dismiss();
                    if (result != null) {
                        Intent discussionIntent = ChatDetailActivity.getIntent(getActivity(), result.mDiscussionId);
                        startActivity(discussionIntent);
                    }
                }
            });
    }

    /**
     * Calls the server first and changes the local model only in success. The local list therefore
     * never shows members the server refused. The dialog is closed and busy cleared on both paths.
     */
    public void addMembersToDiscussion(final List<User> users) {
        DiscussionManager.getInstance().addMembers(getActivity(), discussion.mDiscussionId,
                User.toUserHandleInfoList(users), new DiscussionApi.SuccessCallback() {
            @Override
            public void success() {
                discussion.addMembers(discussion.mDiscussionId, users);
                updateDiscussionInfo(discussion);
                // syncDiscussionAvatar copies the avatar held in DiscussionCache onto the model
                // after the member change.
                syncDiscussionAvatar();
                busy = false;
                loadingDialog.dismiss();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                busy = false;
                loadingDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
            }
        });
    }

    /**
     * Looks up every view this fragment uses. All view fields are null until this runs, so it must
     * precede initData and any update method.
     */
    private void initViews(View view) {
        memberGrid = (NotScrollGridView) view.findViewById(R.id.chat_info_user_list);
        groupInfoView = view.findViewById(R.id.chat_info_group_info);
        groupNameView = (TextView) view.findViewById(R.id.chat_info_group_name);
        groupCountView = (TextView) view.findViewById(R.id.chat_info_group_count);
        createTimeView = (TextView) view.findViewById(R.id.chat_info_create_time);
        groupOwnerView = (TextView) view.findViewById(R.id.chat_info_group_owner);
        detailInfoView = (TextView) view.findViewById(R.id.chat_info_detail_info);
        detailInfoTitleView = (TextView) view.findViewById(R.id.chat_info_detail_info_title);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        otherView = view.findViewById(R.id.chat_info_other);
        roamingMessagesView = view.findViewById(R.id.chat_info_detail_romaing_messages);
        messageNoticeSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.message_notice_switcher);
        exitGroupView = (TextView)view.findViewById(R.id.exit_group);
        setTopSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.chat_info_detail_set_top_switcher);
        setTopLayout  = (RelativeLayout)view.findViewById(R.id.rl_set_top);
        setTopDivider = view.findViewById(R.id.v_divider_set_top);
        groupOwnerAvatar = (ImageView) view.findViewById(R.id.chat_info_group_owner_avatar);
        groupOwnerArrow = (ImageView) view.findViewById(R.id.iv_group_owner_arrow);
        moreLayout = view.findViewById(R.id.chat_info_more_layout);
        appNameLayout = view.findViewById(R.id.chat_info_app_name_layout);
        appNameView = (TextView) view.findViewById(R.id.chat_info_app_name);
        qrcodeLayout = (RelativeLayout) view.findViewById(R.id.rl_group_qrcode);
        ownerLayout = (RelativeLayout) view.findViewById(R.id.chat_info_group_owner_layout);
        groupNameLine = (RelativeLayout) view.findViewById(R.id.chat_info_group_name_line);
        detailInfoLine = (RelativeLayout) view.findViewById(R.id.chat_info_detail_info_line);

        // watermark
        watermarkLayout = view.findViewById(R.id.watermark_settings_group);
        watermarkSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.group_watermark_switcher);

        // group file
        groupFileLine = view.findViewById(R.id.chat_info_group_file_line);
        groupFileLayout = view.findViewById(R.id.group_file_setting_layout);

        // group avatar
        groupAvatarLayout = (RelativeLayout) view.findViewById(R.id.rl_group_avatar);
        groupAvatarView = (ImageView) view.findViewById(R.id.iv_group_avatar);

        // owner options
        ownerHandleArea = (LinearLayout) view.findViewById(R.id.ll_owner_handle_area);
        ownerOnlyAddLayout = (RelativeLayout) view.findViewById(R.id.rl_owner_only_add);
        canMemberHandleSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.sb_can_member_handle);
        transferOwnerLayout = (RelativeLayout) view.findViewById(R.id.rl_transfer_owner);
        syncWechatSwitch = (WorkplusSwitchCompat)view.findViewById(R.id.sync_wechat_switcher);
        syncWechatLayout = view.findViewById(R.id.rl_sync_wechat_item);

    }

    /**
     * Builds the loading dialog and member adapter before reading the arguments, because
     * onActivityCreated and the load callbacks use both.
     */
    private void initData() {
        loadingDialog = new LoadingController(getActivity());
        // Noting is the starting mode, so the grid shows no action tiles until a load picks the
        // real mode.
        memberAdapter = new ChatMemberAdapter(getActivity(), MemberMode.Noting, memberListener, loadingDialog);
        memberGrid.setAdapter(memberAdapter);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            session = (ChatSession) bundle.getSerializable("DATA_SESSION");
            // A ChatSession argument takes precedence, and the separate extras are read only
            // without one. With no arguments at all, a toast is shown and chatType and
            // chatIdentifier stay null.
            if(session != null){
                chatType = session.type;
                chatIdentifier = session.identifier;
                mDomainId = session.mDomainId;
                mOrgId = session.orgId;
            } else {
                chatType = (SessionType) bundle.getSerializable("CHAT_INFO_TYPE");
                chatIdentifier = bundle.getString("DATA_CHAT_IDENTIFIER");
                mDomainId = bundle.getString("DATA_CHAT_DOMAIN_ID");
                mOrgId = bundle.getString("DATA_ORG_ID");
            }
        } else {
            ToastUtils.showToast(getResources().getString(R.string.get_param_error));
        }
        // Passes handler, whose messages 4 and 5 set messageNoticeSwitch, so the switch can follow
        // the stored notification state for this chat.
        ConversationStateTask.getInstance().checkNotification(chatIdentifier, handler);
    }

    /**
     * Branches on the chat type. A type that is neither User, Discussion nor an app type loads
     * nothing and leaves the layout as inflated.
     */
    private void loadChatInfo() {
        if (chatType.equals(SessionType.User)) {
            loadUserChat();
        } else if (chatType.equals(SessionType.Discussion)) {
            loadDiscussionInfo();
        } else if (chatType.isApp()) {
            loadAppInfo();
        }
    }

    /**
     * Hides the rows that belong only to people and groups, then shows the app's name and the pin
     * row once the app details arrive. A load error goes to ErrorHandler, and the name row stays
     * hidden.
     */
    private void loadAppInfo() {
        syncWechatLayout.setVisibility(View.GONE);
        exitGroupView.setVisibility(View.GONE);
        groupInfoView.setVisibility(View.GONE);
        roamingMessagesView.setVisibility(View.GONE);
        memberGrid.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.chat_info_title_app));
        AppManager.getInstance().loadAppDetail(mActivity, chatIdentifier, mOrgId, new AppManager.OnAppLoadedCallback() {
            @Override
            public void onAppLoaded(@NonNull App app) {
                appNameView.setText(app.mAppName);
                appNameLayout.setVisibility(View.VISIBLE);

                // Prefers the session from the arguments. Without it, the stored session is used.
                // If neither exists, the pin row keeps the visibility it had in the layout.
                if(session != null){
                    updateSetTopState(session);
                }else{
                    ChatSession chatSession = ChatDataStore.getInstance().getSession(chatIdentifier, null);
                    if(chatSession != null){
                        updateSetTopState(chatSession);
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
     * top == 2 hides the pin row and its divider, and any other value shows them. onResume and
     * toggleSetTop treat 1 as pinned and 0 as unpinned.
     */
    private void updateSetTopState(ChatSession session) {
        if(2 == session.top) {
            setTopLayout.setVisibility(View.GONE);
            setTopDivider.setVisibility(View.GONE);
        }else{
            setTopLayout.setVisibility(View.VISIBLE);
            setTopDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the discussion and renders it. On not-found it drops the stale local session and
     * cached discussion, then closes with a message.
     */
    private void loadDiscussionInfo() {
        if (showGroupInfo) {
            groupInfoView.setVisibility(View.VISIBLE);
        }

        DiscussionManager.getInstance().fetchDiscussionAsync(mActivity, chatIdentifier, true,
                new DiscussionApi.DiscussionGetCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // The session and the cached discussion are removed before closing, so the chat
                // list does not keep offering a discussion the server no longer has.
                if (ErrorCodes.DISCUSSION_NOT_FOUND == errorCode) {
                    ChatDataStore.getInstance().removeSession(chatIdentifier, false);
                    com.selnotro.atwork.cache.DiscussionCache.getInstance().removeDiscussion(chatIdentifier);
                    finishWithMessage(R.string.discussion_not_found);
                    // On a first load discussion is still null, so showGroupInfoView returns at
                    // once.
                    showGroupInfoView();
                } else {
                    ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(@NonNull Discussion result) {
                discussion = result;

                // group files
                groupFileLine.setVisibility(AppConfig.getInstance().isGroupFileEnabled() || AppConfig.DROPBOX_ENABLED
                        ? View.VISIBLE : View.GONE);
                if (!discussion.isInternalDiscussion() && !AppConfig.getInstance().isGroupFileEnabled()) {
                    groupFileLine.setVisibility(View.GONE);
                }

                if(result.isInternalDiscussion()){
                    exitGroupView.setVisibility(View.GONE);
                }

                // discussion must be assigned first, since refreshAll reads it. The settings
                // request is asynchronous, so onDiscussionLoaded renders with local data before
                // the server settings arrive.
                refreshAll();
                loadDiscussionSettings(result);
                onDiscussionLoaded(result);
            }

            // A helper inside the anonymous callback, called only from onSuccess.
            public void onDiscussionLoaded(@NonNull Discussion discussion) {
                updateDiscussionInfo(discussion);
                if(firstLoad) {
                    showGroupInfoView();
                }

                syncMemberIds();
                // Closes the dialog that onActivityCreated opened for discussions.
                loadingDialog.dismiss();
                firstLoad = false;
            }
        });
    }


    /**
     * Reads the peer chat's server settings. The result goes to onUserSettingLoaded through
     * UserFetchCallback.
     */
    private void loadUserWechatSync(@NonNull User user) {
        UserManager.getInstance().queryUserSettings(mActivity, user.mUserId, user.mDomainId,
                UserFetchCallback.create(this, user));
    }

    /**
     * A null response leaves the switches as they were. Otherwise the WeChat sync flag is stored
     * in AccountManager under the peer's id, which is the key updateUserOptions reads. The
     * notification state is pushed to ConversationStateTask.
     */
    void onUserSettingLoaded(User user, Object response) {
        if (response == null) {
            return;
        }

        UserSettingsResponse userResponse = (UserSettingsResponse) response;
        syncWechatSwitch.setChecked(userResponse.weixinSyncEnabled);
        AccountManager.getInstance().setWeChatSync(mActivity, user.mUserId, userResponse.weixinSyncEnabled);
        messageNoticeSwitch.setChecked(userResponse.notifyEnabled);

        if (userResponse.notifyEnabled) {
            ConversationStateTask.getInstance().openNotification(chatIdentifier, handler);
        } else {
            ConversationStateTask.getInstance().closeNotification(chatIdentifier, handler);
        }
    }

    /**
     * The lambda captures the discussion this request was made for and hands it on with the
     * response.
     */
    private void loadDiscussionSettings(final @NonNull Discussion discussion) {
        DiscussionManager.getInstance().queryDiscussionSettings(mActivity, discussion.mDiscussionId,
                response -> onDiscussionSettingsLoaded(discussion, response));
    }

    /**
     * Applies the server's discussion settings: WeChat sync, watermark, notifications and the
     * owner-only-add flag. The flag then drives the stored config, the grid mode and the QR row.
     */
    void onDiscussionSettingsLoaded(Discussion discussion, Object response) {
        if (response == null) {
            return;
        }
        // Stamped before the isAdded check, so local config reads started earlier are ignored even
        // if this screen was detached when the answer came.
        lastSettingTime = System.currentTimeMillis();

        if (!isAdded()) {
            return;
        }

        DiscussionSettingsRequest userResponse = (DiscussionSettingsRequest) response;
        syncWechatSwitch.setChecked(userResponse.weixinSyncEnabled);
        // The sync flag is keyed by the field discussion's id, while setOwnerOnlyAdd below uses
        // the discussion this request was made for.
        AccountManager.getInstance().setWeChatSync(mActivity, this.discussion.mDiscussionId,
                userResponse.weixinSyncEnabled);
        // Only the owner on a customer client sees the watermark switch and has it stored. For
        // anyone else the row is hidden and nothing is saved.
        if (isWatermarkEnabled()) {
            setWatermark(userResponse.mWatermarkEnable);
        } else {
            watermarkLayout.setVisibility(View.GONE);
        }

        if (userResponse.conversationSettings.notifyEnabled) {
            ConversationStateTask.getInstance().openNotification(chatIdentifier, handler);
        } else {
            ConversationStateTask.getInstance().closeNotification(chatIdentifier, handler);
        }

        // ownerControl true means only the owner may add members. It is saved locally, it makes
        // the grid view-only for non-owners, and it hides the QR row for them.
        setOwnerOnlyAdd(discussion, userResponse.ownerControl);
        // adjust member mode due to the owner handle settings
        updateMemberMode(userResponse.ownerControl);
        updateQrcodeVisibility(userResponse.ownerControl);
    }

    /**
     * Re-renders the four owner-dependent sections. Each dereferences discussion, so this must
     * only run after a discussion has loaded.
     */
    private void refreshAll() {
        updateWatermark();
        updateGroupFile();
        updateGroupAvatar();
        updateOwnerOptions();
    }

    /**
     * The watermark setting is offered only when the client type equals "customer", ignoring case,
     * and the login user owns the discussion.
     */
    private boolean isWatermarkEnabled() {
        return "customer".equalsIgnoreCase(
                AppConfig.getInstance().getClientType()) && discussion.isOwner(AtworkApplication.appContext);
    }

    /**
     * Shows the locally cached watermark flag first. onDiscussionSettingsLoaded later replaces it
     * through setWatermark once the server answers.
     */
    private void updateWatermark() {
        if (!isWatermarkEnabled()) {
            watermarkLayout.setVisibility(View.GONE);
        } else {
            watermarkLayout.setVisibility(View.VISIBLE);
            Watermark watermark = new Watermark(discussion.mDiscussionId, Watermark.Type.DISCUSSION);
            boolean isEnable = WatermarkCache.getInstance().isFlagged(watermark);
            watermarkSwitch.setChecked(isEnable);
        }
    }

    private void updateGroupFile() {
        // The group file permission row is for the owner only.
        groupFileLayout.setVisibility(discussion.isOwner(AtworkApplication.appContext) ? View.VISIBLE : View.GONE);
    }

    /**
     * The owner gets the handle area and the transfer row. The owner-only-add row appears only for
     * non-internal discussions. The locally stored owner-only-add value is loaded to fill its
     * switch.
     */
    private void updateOwnerOptions() {
        if (discussion.isOwner(AtworkApplication.appContext)) {
            ownerHandleArea.setVisibility(View.VISIBLE);
            ViewVisibilityUtils.setVisible(ownerOnlyAddLayout, !discussion.isInternalDiscussion());
            transferOwnerLayout.setVisibility(View.VISIBLE);
            loadOwnerOnlyAddSetting();
        } else {
            ownerHandleArea.setVisibility(View.GONE);
            ownerOnlyAddLayout.setVisibility(View.GONE);
            transferOwnerLayout.setVisibility(View.GONE);
        }

        // Runs for owners and non-owners, since it does its own owner check.
        updateSyncWechat();
    }

    /**
     * In a single chat, the owner row and handle area are reused to hold the WeChat sync switch.
     * It starts from the value stored in AccountManager under chatIdentifier until
     * loadUserWechatSync brings the server value.
     */
    private void updateUserOptions() {
        if (AppConfig.getInstance().isWeChatSyncEnabled()) {
            ownerLayout.setVisibility(View.VISIBLE);
            ownerHandleArea.setVisibility(View.VISIBLE);
            syncWechatSwitch.setChecked(AccountManager.getInstance().isWeChatSync(mActivity, chatIdentifier));
        } else {
            ownerLayout.setVisibility(View.GONE);
            ownerHandleArea.setVisibility(View.GONE);
        }
    }

    /**
     * Shows WeChat sync only when the feature is on and the login user owns the discussion. The
     * switch starts from the locally stored flag.
     */
    private void updateSyncWechat() {
        if (AppConfig.getInstance().isWeChatSyncEnabled() && discussion.isOwner(AtworkApplication.appContext)) {
            syncWechatLayout.setVisibility(View.VISIBLE);
            syncWechatSwitch.setChecked(AccountManager.getInstance().isWeChatSync(mActivity, chatIdentifier));
        } else {
            syncWechatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the owner sees the group avatar row, which is filled from the discussion's avatar.
     */
    private void updateGroupAvatar() {
        if (discussion.isOwner(AtworkApplication.appContext)) {
            groupAvatarLayout.setVisibility(View.VISIBLE);
            AvatarLoader.showDiscussionAvatar(groupAvatarView, discussion.mDiscussionId, true, true);
        } else {
            groupAvatarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The time is taken before the asynchronous read starts, so onOwnerOnlyAddLoaded can tell
     * whether server settings arrived in between.
     */
    private void loadOwnerOnlyAddSetting() {
        final long callTime = System.currentTimeMillis();
        loadOwnerOnlyAdd(OwnerOnlyAddSettingCallback.create(this, callTime));
    }

    /**
     * A local read counts only if it started after the last server settings arrived. With
     * lastSettingTime at 1000, a read started at 900 is dropped and one started at 1200 sets the
     * switch. A null config leaves the switch as it was.
     */
    void onOwnerOnlyAddLoaded(long callTime, ConfigSetting configSetting) {
        if(callTime > lastSettingTime && configSetting != null) {
            canMemberHandleSwitch.setChecked(configSetting.isOpen());
        }
    }

    /**
     * Sets the switch and mirrors the value into the WatermarkCache flag and the database.
     * Enabling saves a row and disabling deletes it, keyed by discussion id and the DISCUSSION
     * type, which is the key updateWatermark reads.
     */
    private void setWatermark(boolean isEnable) {
        watermarkSwitch.setChecked(isEnable);
        Watermark watermark = new Watermark();
        watermark.mSourceId = discussion.mDiscussionId;
        watermark.mType = Watermark.Type.DISCUSSION;

        WatermarkDao watermarkDao = WatermarkDao.getInstance();

        WatermarkCache.getInstance().putFlag(watermark, isEnable);

        if (isEnable) {
            watermarkDao.saveWatermark(watermark);
        } else {
            long deleteResult = watermarkDao.deleteWatermark(watermark);
        }
    }

    /**
     * Sets the switch and stores the flag in the local config store as value 1 or 0.
     * loadOwnerOnlyAdd reads this same entry later.
     */
    private void setOwnerOnlyAdd(@NonNull Discussion discussion, boolean ownerOnlyAdd) {
        canMemberHandleSwitch.setChecked(ownerOnlyAdd);
        ConfigSetting config = new ConfigSetting(discussion.mDiscussionId,
                SourceType.DISCUSSION, SettingCategory.ONLY_OWNER_ADD);
        if (ownerOnlyAdd) {
            config.mValue = 1;
        } else {
            config.mValue = 0;
        }
        ConfigSettingTasks.saveConfigSettings(config);
    }

    /**
     * One reader for the local owner-only-add entry, shared by the switch, the QR row and the
     * member grid. Each passes its own callback.
     */
    private void loadOwnerOnlyAdd(ResultCallback<ConfigSetting> settingCallback) {
        ConfigSettingTasks.loadConfigSettings(discussion.mDiscussionId,
                SourceType.DISCUSSION, SettingCategory.ONLY_OWNER_ADD, settingCallback);
    }

    /**
     * A single chat shows only the peer, with an add tile in front that turns the chat into a new
     * discussion.
     */
    private void loadUserChat() {
        exitGroupView.setVisibility(View.GONE);
        groupInfoView.setVisibility(View.GONE);
        memberMode = MemberMode.OnlyCanAdd;

        UserManager.getInstance().fetchUserById(getActivity(), chatIdentifier, mDomainId,
                new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                currentUser = user;
                updateUserOptions();
                List<ShowListItem> showModelList = new ArrayList<>();
                showModelList.add(currentUser);
                // OnlyCanAdd puts the add tile at grid position 0, which onMemberItemClick treats
                // as memberListener.add.
                memberAdapter.setMembers(MemberMode.OnlyCanAdd, showModelList);
                loadUserWechatSync(user);

                if (AppConfig.getInstance().isOnlineStatusEnabled()) {
                    List<String> userIds = new ArrayList<>();
                    userIds.add(currentUser.mUserId);
                    queryMemberStates(userIds);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }


    /**
     * Guarded with isAdded because it is called from server callbacks, and getResources needs an
     * attached fragment. The count uses mDisplayMembers, so twelve display members put "12" into
     * the person string.
     */
    private void updateDiscussionInfo(final Discussion discussion) {
        if (!isAdded()) {
            return;
        }

        groupNameView.setText(discussion.mName);
        groupCountView.setText(getResources().getString(R.string.person, "" + discussion.mDisplayMembers.size()));

        // Without create info, the create time keeps whatever text it had before.
        if (null != discussion.mCreateInfo) {
            createTimeView.setText(DateUtils.formatTime(discussion.mCreateInfo.mTimestamp,
                    DateUtils.getDatePattern(AtworkApplication.appContext)));
        }

        // refresh title
        updateTitle(discussion);

        // refresh owner info
        updateOwner(discussion);

        // update detail info
        detailInfoView.setText(this.discussion.mIntro);
        // Posted so adjustDetailGravity runs after the new text is laid out, when getLineCount is
        // meaningful.
        detailInfoView.post(ChatInfoRefreshRunnable.create(this));

        // update qrcode
        updateQrcodeVisibility(null);

        updateMembers(discussion);
    }

    /**
     * An intro wrapping onto two or more lines is left-aligned. A single line keeps the gravity it
     * already has.
     */
    void adjustDetailGravity() {
        if (detailInfoView.getLineCount() > 1) {
            detailInfoView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    /**
     * Both strings take the display member count as their argument.
     */
    private void updateTitle(Discussion discussion) {
        int titleResId = showGroupInfo ? R.string.chat_info_title_group_info
                : R.string.chat_info_title_group_members;
        titleView.setText(getResources().getString(titleResId, "" + discussion.mDisplayMembers.size()));
    }


    /**
     * With a known owner, shows the owner's name and avatar, the name resolved with the org code
     * for internal discussions. An org-managed discussion without an owner shows only an arrow
     * inviting a claim. Otherwise the owner fields are cleared.
     */
    private void updateOwner(final Discussion discussion) {
        if (this.discussion.mOwner != null) {
            hideOwnerArrow();

            ContactRequest contactRequest = ContactRequest.newRequest().setTextView(groupOwnerView)
                    .setUserId(this.discussion.mOwner.mUserId).setDomainId(this.discussion.mOwner.mDomainId);
            if (this.discussion.isInternalDiscussion()) {
                contactRequest.setOrgCode(this.discussion.mOrgId);
            }

            DisplayNameUtils.showName(contactRequest);

            AvatarLoader.showUserAvatar(groupOwnerAvatar,
                    this.discussion.mOwner.mUserId, this.discussion.mOwner.mDomainId, false, true);
        } else if (isOrgManagedDiscussion(discussion)){
            showOwnerArrow();
        } else {
            hideOwnerArrow();

            groupOwnerAvatar.setImageDrawable(null);
            groupOwnerView.setText("");
        }
    }

    /**
     * Arrow mode: the avatar and name are hidden, leaving the arrow that leads to
     * showEmptyOwnerTip.
     */
    private void showOwnerArrow() {
        groupOwnerArrow.setVisibility(View.VISIBLE);
        groupOwnerAvatar.setVisibility(View.GONE);
        groupOwnerView.setVisibility(View.GONE);
    }

    private void hideOwnerArrow() {
        groupOwnerArrow.setVisibility(View.GONE);
        groupOwnerAvatar.setVisibility(View.VISIBLE);
        groupOwnerView.setVisibility(View.VISIBLE);
    }

    /**
     * Internal discussions never show the QR code and owners always do. Other members see it only
     * when adding is not limited to the owner. With ownerOnlyAdd true the row is hidden; when the
     * flag is unknown, the local config entry decides later.
     */
    private void updateQrcodeVisibility(@Nullable Boolean ownerOnlyAdd) {
        if(discussion.isInternalDiscussion()) {
            qrcodeLayout.setVisibility(View.GONE);
        } else if (discussion.isOwner(AtworkApplication.appContext)) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else if (ownerOnlyAdd != null) {
            setQrcodeVisible(!ownerOnlyAdd);
        } else {
            final long callTime = System.currentTimeMillis();
            loadOwnerOnlyAdd(QrcodeSettingCallback.create(this, callTime));
        }
    }

    /**
     * A stale read is ignored. A missing config hides the row, the same as owner-only adding.
     */
    void onQrcodeSettingLoaded(long callTime, ConfigSetting configSetting) {
        if (callTime > lastSettingTime) {
            setQrcodeVisible(configSetting != null && !configSetting.isOpen());
        }
    }

    private void setQrcodeVisible(boolean visible) {
        if (visible) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Internal discussions are view-only and owners may add and remove. Other members wait for the
     * local owner-only-add entry, and until it arrives the grid keeps its previous members and
     * mode.
     */
    private void updateMembers(final Discussion discussion) {
        if (this.discussion.isInternalDiscussion()) {
            memberMode = MemberMode.Noting;
            memberAdapter.setMembers(memberMode, this.discussion.mDisplayMembers);
            updateMoreButton(discussion);
        } else if (discussion.isOwner(AtworkApplication.appContext)) {
            memberMode = MemberMode.CanAddAndRemove;
            memberAdapter.setMembers(memberMode, this.discussion.mDisplayMembers);
            updateMoreButton(discussion);
        } else {
            final long callTime = System.currentTimeMillis();
            loadOwnerOnlyAdd(DiscussionConfigLoadCallback.create(this, callTime, discussion));
        }
    }

    /**
     * A stale read keeps the current memberMode but still loads the members with it. A missing
     * config gives OnlyCanAdd, and an open one gives Noting.
     */
    void onMemberModeLoaded(long callTime, Discussion discussion, ConfigSetting configSetting) {
        if (callTime > lastSettingTime) {
            if (configSetting != null && configSetting.isOpen()) {
                memberMode = MemberMode.Noting;
            } else {
                memberMode = MemberMode.OnlyCanAdd;
            }
        }

        memberAdapter.setMembers(memberMode, this.discussion.mDisplayMembers);
        updateMoreButton(discussion);
    }

    /**
     * Makes the same decision as onMemberModeLoaded, from the server's ownerControl. It only
     * changes the adapter's mode, because the members were set by updateMembers.
     */
    private void updateMemberMode(boolean ownerOnlyAdd) {
        if (discussion.isInternalDiscussion()) {
            memberMode = MemberMode.Noting;
        } else if (discussion.isOwner(AtworkApplication.appContext)) {
            memberMode = MemberMode.CanAddAndRemove;
        } else if (ownerOnlyAdd) {
            memberMode = MemberMode.Noting;
        } else {
            memberMode = MemberMode.OnlyCanAdd;
        }

        memberAdapter.setMode(memberMode);
        updateMoreButton(discussion);
    }

    /**
     * This DiscussionCache is the imported com.velbevan class, not the fully qualified one cleared
     * in loadDiscussionInfo. When it holds no entry, the model's avatar is left unchanged.
     */
    private void syncDiscussionAvatar() {
        final Discussion localDiscussion =
                DiscussionCache.getInstance().getDiscussion(discussion.mDiscussionId);
        if(null != localDiscussion) {
            discussion.mAvatar = localDiscussion.getAvatar();
        }
    }

    /**
     * Fetching roaming history starts only after the user confirms, through onRoamingConfirm.
     */
    private void showRoamingConfirm() {
        new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                .setContentRes(R.string.confirm_romaing_history).setPositiveListener(RoamingConfirmListener.create(this)).show();
    }

    void onRoamingConfirm(DialogCallbacks dialog) {
        final String orgId;
        final String identifier;
        final ChatType chatType;
        // A single chat uses the peer's domain id as orgId, taken from currentUser once
        // loadUserChat has set it and from the screen's arguments before that.
        if (this.chatType.equals(SessionType.User)) {
            orgId = null != currentUser ? currentUser.mDomainId : mDomainId;
            identifier = null != currentUser ? currentUser.mUserId : chatIdentifier;
            chatType = ChatType.User;
        } else {
            orgId = discussion.mDomainId;
            identifier = discussion.mDiscussionId;
            chatType = ChatType.Discussion;
        }

        loadingDialog.showMessage(getResources().getString(R.string.romaing_messages));
        // Starts at the beginning of the day seven days back. endTime -1 is passed on unchanged,
        // as in every follow-up page.
        final long startTime = DateUtils.getDayStartMillisBefore(7);
        final long endTime = -1;
        fetchRoamingMessages(orgId, chatType, identifier, startTime, endTime);
    }

    /**
     * Fetches one page of roaming history, prepares and stores it, and broadcasts it for the chat
     * screen. It calls itself for the next page starting at the last message's deliveryTime, until
     * a page reports fewer than ROAMING_PAGE_SIZE in more.
     */
    private void fetchRoamingMessages(final String orgId, final ChatType chatType,
                                      final String identifier, long startTime, long endTime) {
        MessageApi.queryRoamingMessages(mActivity, orgId, chatType, identifier, startTime, endTime,
                AtworkConstants.ROAMING_QUERY_OPTION, null, "first_in",
                AtworkConstants.ROAMING_PAGE_SIZE, new MessageApi.RoamingMessagesCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // isAdded is checked because getResources needs an attached fragment.
                if(isAdded()) {
                    ToastUtils.showToast(getResources().getString(R.string.romaing_messages_network_fail));
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onMessagesLoaded(List<PostMessage> messages, int more) {
                // The messages are prepared, burn-mode handled and parsed before saving and
                // broadcasting, so the stored copies and the broadcast copies are both the
                // processed ones.
                MessageHelper.prepareMessages(messages);
                BurnModeHelper.handleBurnMessages(messages);
                for (PostMessage msg : messages) {
                    MessageParser.prepare(mActivity, msg);
                }

                ChatDataStore.getInstance().saveRoamingMessages(identifier, chatType, messages);
                Intent broadcastIntent = new Intent("ROMAING_MESSAGE_RECEIVED");
                broadcastIntent.putExtra(ChatDetailFragment.DATA_ROAMING_MESSAGES, (Serializable) messages);
                // Sent on the process-wide LocalBroadcastManager under ROMAING_MESSAGE_RECEIVED,
                // carrying this page's messages.
                LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(broadcastIntent);
                if (more < AtworkConstants.ROAMING_PAGE_SIZE) {
                    LogUtil.d(TAG, "拉取7天漫游消息完毕");
                    // Wrapped because getResources throws when the fragment has been detached by
                    // the time the last page arrives. The exception is printed, and the dialog is
                    // not dismissed.
                    try {
                        // Roaming messages fetched successfully
                        ToastUtils.showToast(getResources().getString(R.string.romaing_messages_success));
                        ChatInfoFragment.this.loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ChatMessage2 lastMessage = messages.get(messages.size() - 1);
                    if (lastMessage != null) {
                        fetchRoamingMessages(orgId, chatType, identifier, lastMessage.deliveryTime, -1);
                    }
                }
            }
        });
    }

    /**
     * Member-only mode hides the info and the other sections. When the expanded adapter has
     * nothing more to show, the more button is hidden and kept off until showGroupInfoView.
     */
    private void showMemberListOnly() {
        groupInfoView.setVisibility(View.GONE);
        otherView.setVisibility(View.GONE);

        if (!memberAdapter.hasMore()) {
            moreLayout.setVisibility(View.GONE);
            showMoreEnabled = false;
        }
        showGroupInfo = false;
        updateTitle(discussion);
    }

    /**
     * Returns from member-only mode: the sections are restored, the grid collapsed and the more
     * button recomputed. It does nothing before a discussion has loaded or once the fragment is
     * detached.
     */
    private void showGroupInfoView() {
        if (!isAdded() || discussion == null) {
            return;
        }

        groupInfoView.setVisibility(View.VISIBLE);
        otherView.setVisibility(View.VISIBLE);

        showMoreEnabled = true;
        showGroupInfo = true;
        memberAdapter.collapse();
        updateMoreButton(discussion);
        updateTitle(discussion);
    }

    /**
     * The threshold falls as the mode adds action tiles: 7 for CanAddAndRemove (two tiles), 8 for
     * OnlyCanAdd (one), 9 otherwise. Counting the tiles, the button shows from nine grid cells.
     * With 8 members it shows in the first two modes and stays hidden in the third.
     */
    private void updateMoreButton(Discussion discussion) {
        if (showMoreEnabled) {
            if (MemberMode.CanAddAndRemove.equals(memberMode)) {
                if (7 > discussion.mDisplayMembers.size()) {
                    moreLayout.setVisibility(View.GONE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
            } else if (MemberMode.OnlyCanAdd.equals(memberMode)) {
                if (8 > discussion.mDisplayMembers.size()) {
                    moreLayout.setVisibility(View.GONE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (9 > discussion.mDisplayMembers.size()) {
                    moreLayout.setVisibility(View.GONE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for online state of every entry in discussion.members, not mDisplayMembers, and only
     * when the online status feature is on.
     */
    private void syncMemberIds() {
        if (AppConfig.getInstance().isOnlineStatusEnabled()) {
            List<String> userIds = new ArrayList<>();
            for (DiscussionMember userInfo : discussion.members) {
                userIds.add(userInfo.mUserId);
            }

            queryMemberStates(userIds);
        }
    }

    /**
     * New ids go to the front of pendingUserIds. The callback redraws the grid once visibility
     * data is fetched.
     */
    private void queryMemberStates(List<String> userIdList) {
        pendingUserIds.addAll(0, userIdList);
        ContactVisibilityCache.getInstance().fetchVisibilityAsync(mActivity, userIdList,
                ChatInfoMemberListCallback.create(this));
    }

    /**
     * Only redraws the grid. The response itself is not read here.
     */
    void refreshMemberAdapter(List response) {
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The switches use setOnClickNotPerformToggle, and each handler reads isChecked as the old
     * state and sets the new one itself. Most do so only after the server agrees, while
     * toggleSetTop and saveLightAppSetTop flip after a local store write.
     */
    private void bindListeners() {
        moreLayout.setOnClickListener(ChatInfoShowMoreClickListener.create(this));
        ownerLayout.setOnClickListener(ChatInfoOwnerClickListener.create(this));
        setTopSwitch.setOnClickNotPerformToggle(SetTopSwitchListener.create(this));
        exitGroupView.setOnClickListener(ChatInfoExitGroupClickListener.create(this));
        roamingMessagesView.setOnClickListener(ChatInfoRoamingClickListener.create(this));
        memberGrid.setOnItemClickListener(ChatInfoMemberItemClickListener.create(this));

        groupNameLine.setOnClickListener(ChatInfoNameEditClickListener.create(this));
        qrcodeLayout.setOnClickListener(ChatInfoQrcodeClickListener.create(this));
        detailInfoLine.setOnClickListener(ChatInfoDetailEditClickListener.create(this));

        getView().findViewById(R.id.title_bar_common_back).setOnClickListener(ChatInfoBackClickListener.create(this));
        messageNoticeSwitch.setOnClickNotPerformToggle(MessageNoticeSwitchListener.create(this));
        syncWechatSwitch.setOnClickNotPerformToggle(SyncWechatSwitchListener.create(this));
        groupFileLine.setOnClickListener(ChatInfoGroupFileClickListener.create(this));
        watermarkSwitch.setOnClickNotPerformToggle(WatermarkSwitchListener.create(this));
        groupAvatarLayout.setOnClickListener(ChatInfoGroupAvatarClickListener.create(this));
        transferOwnerLayout.setOnClickListener(ChatInfoTransferOwnerClickListener.create(this));

        groupFileLayout.setOnClickListener(ChatInfoDropboxSettingClickListener.create(this));

        canMemberHandleSwitch.setOnClickNotPerformToggle(OwnerOnlyAddSwitchListener.create(this));
    }

    /**
     * Expands the adapter before hiding the info sections, so showMemberListOnly's hasMore check
     * sees the expanded list.
     */
    void onShowMoreClick(View v) {
        memberAdapter.expand();
        showMemberListOnly();
    }

    /**
     * A known owner opens that user's profile. An org-managed discussion without an owner starts
     * the two-step claim dialogs. Anything else does nothing.
     */
    void onOwnerClick(View v) {
        if (discussion == null) {
            return;
        }

        if (discussion.mOwner != null) {
            UserManager.getInstance().fetchUserById(getActivity(),
                    discussion.mOwner.mUserId, discussion.mOwner.mDomainId,
                    new UserApi.UserCallback() {
                        @Override
                        public void onSuccess(@NonNull User user) {
                            if (getActivity() != null) {
                                startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            ErrorHandler.handleError(errorCode, errorMsg);
                        }
                    });
        } else if (isOrgManagedDiscussion(discussion)){
            showEmptyOwnerTip();
        }
    }

    /**
     * A light app goes through saveLightAppSetTop, which builds the session from the app's details
     * when none is stored. Every other type flips the stored pin state directly.
     */
    void onSetTopClick() {
        String identifier = chatIdentifier;
        if (chatType.equals(SessionType.LightApp)) {
            saveLightAppSetTop();
        } else {
            toggleSetTop(identifier);
        }
    }

    void onExitGroupClick(View v) {
        new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                .setContentRes(R.string.exit_group_alert_tip).setPositiveListener(ExitGroupConfirmListener.create(this)).show();
    }

    void onExitGroupConfirm(DialogCallbacks dialog) {
        exitGroup();
    }

    void onRoamingClick(View v) {
        showRoamingConfirm();
    }

    // 人员界面点击事件
    void onMemberItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (MemberMode.CanAddAndRemove.equals(memberMode)) {
            if (position == 0) {
                memberListener.add();
                return;
            } else if (position == 1) {
                memberListener.remove();
                return;
            }
        } else if (MemberMode.OnlyCanAdd.equals(memberMode)) {
            if (position == 0) {
                memberListener.add();
                return;
            }
        }

        if (!memberAdapter.isRemoveMode()) {
            ShowListItem model = (ShowListItem) memberAdapter.getItem(position);
            UserManager.getInstance().fetchUserById(mActivity, model.getId(), model.getDomainId(),
                    new UserApi.UserCallback() {
                        @Override
                        public void onSuccess(@NonNull User user) {
                            if (getActivity() != null) {
                                // The intent is built from the application context and started
                                // through launchActivity.
                                Intent intent = PersonalInfoActivity.newIntent(getActivity().getApplicationContext(), user);
                                launchActivity(intent, false);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            ErrorHandler.handleError(errorCode, errorMsg);
                        }
                    });
        }
    }

    /**
     * Connects the grid's tiles to this screen. add opens the picker with request code 1, and
     * remove switches the adapter to remove mode. removeMember deletes one member on the server,
     * then locally.
     */
    private MemberActionListener memberListener = new MemberActionListener() {
        @Override
        public void add() {
            // With a loaded discussion, the picker gets the current members. In a single chat it
            // gets the login user and the peer instead, and the result then creates a new
            // discussion.
            if (discussion != null) {
                Intent intent = UserSelectActivity.createSelectActionIntent(getActivity(), UserSelectActivity.SelectAction.DISCUSSION,
                        discussion.getMemberItems(), TAG);
                startActivityForResult(intent, 1);
            } else {
                AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                    @Override
                    public void onSuccess(@NonNull User user) {
                        List<ShowListItem> showModelList = new ArrayList<>();
                        showModelList.add(user);
                        showModelList.add(currentUser);
                        Intent intent = UserSelectActivity.createSelectActionIntent(getActivity(),
                                UserSelectActivity.SelectAction.DISCUSSION, showModelList, TAG);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            }
        }

        @Override
        public void remove() {
            memberAdapter.enterRemoveMode();
        }

        @Override
        public void removeMember(final ShowListItem model) {
            // The owner is refused locally, before any server call.
            if (discussion.mOwner != null &&
                    model.getId().equals(discussion.mOwner.mUserId)) {
                ToastUtils.showToast(getResources().getString(R.string.not_allowed_delete_owner));
                return;
            }

            loadingDialog.show(false);

            DiscussionManager.getInstance().removeDiscussionMember(getActivity(),
                    discussion.mDiscussionId, model,
                    new DiscussionApi.SuccessCallback() {
                @Override
                public void success() {
                    discussion.removeMember(model);
                    removeMemberId(model);
                    // refreshAfterRemove runs 100 ms later on the looper of the thread running
                    // success.
                    new Handler().postDelayed(this::refreshAfterRemove, 100);
                    ToastUtils.showToast(getResources().getString(R.string.remove_group_member_db_success));
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
                }

                // Declared in the anonymous callback and reached only through the method reference
                // above.
                void refreshAfterRemove() {
                    updateDiscussionInfo(discussion);
                    syncDiscussionAvatar();
                }
            });
        }
    };

    /**
     * The modify screen changes the discussion on its own. onResume's reload shows the new name
     * when the user returns.
     */
    void onNameEditClick(View v) {
        if (discussion != null) {
            startActivity(DiscussionModifyActivity.getIntent(getActivity(), discussion,
                    DiscussionModifyFragment.ModifyMode.NAME_MODIFY));
        }
    }

    void onQrcodeClick(View v) {
        if (this.discussion != null) {
            startActivity(DiscussionQrcodeActivity.newIntent(mActivity, this.discussion));
        }
    }

    void onDetailEditClick(View v) {
        if (discussion != null) {
            startActivity(DiscussionModifyActivity.getIntent(getActivity(), discussion,
                    DiscussionModifyFragment.ModifyMode.DETAIL_MODIFY));
        }
    }

    void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * The new value is the opposite of the switch's current state, and the switch changes only
     * after the server accepts. Every chat type goes through UserManager.updateUserSettings with
     * chatIdentifier and mDomainId. The null passed here is the argument that toggleSyncWechat
     * fills.
     */
    void toggleMessageNotice() {
        final ConversationStateTask notifyTask = ConversationStateTask.getInstance();
        final boolean checked = !messageNoticeSwitch.isChecked();
        UserManager.getInstance().updateUserSettings(mActivity, chatIdentifier, mDomainId, null, checked,
                new RequestCallback() {
            @Override
            public void onSuccess() {
                messageNoticeSwitch.setChecked(checked);
                if (checked) {
                    notifyTask.openNotification(chatIdentifier, handler);
                } else {
                    notifyTask.closeNotification(chatIdentifier, handler);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (isAdded()) {
                    showSyncFailToast(checked);
                }
            }
        });
    }

    /**
     * The switch flips and the flag is stored in AccountManager only on success. A single chat
     * updates user settings. A discussion sends a full settings request.
     */
    void toggleSyncWechat() {
        final boolean checked = !syncWechatSwitch.isChecked();

        if (chatType.equals(SessionType.User)) {
            UserManager.getInstance().updateUserSettings(mActivity, chatIdentifier, mDomainId, checked, null,
                    new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            syncWechatSwitch.setChecked(checked);
                            AccountManager.getInstance().setWeChatSync(mActivity, chatIdentifier, checked);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // on user setting error
                            if (isAdded()) {
                                showSyncFailToast(checked);
                            }
                        }
                    });
        } else if (chatType.equals(SessionType.Discussion)) {
            // The request carries all three discussion settings, so watermark and owner control
            // are copied from their switches to keep them as they are.
            DiscussionSettingsRequest configRequest = new DiscussionSettingsRequest();
            configRequest.weixinSyncEnabled = checked;
            configRequest.mWatermarkEnable = watermarkSwitch.isChecked();
            configRequest.ownerControl = canMemberHandleSwitch.isChecked();

            DiscussionManager.getInstance().updateDiscussionSettings(mActivity, chatIdentifier, configRequest,
                    new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            syncWechatSwitch.setChecked(checked);
                            AccountManager.getInstance().setWeChatSync(mActivity, chatIdentifier, checked);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // on discussion setting error
                            if (isAdded()) {
                                showSyncFailToast(checked);
                            }
                        }
                    });
        }
    }

    /**
     * The last-but-one flag passed to OrgDropboxActivity is true when DropboxPreferences holds no
     * owner id for this discussion.
     */
    void onGroupFileClick(View v) {
        if (discussion != null) {
            String ownerId = DropboxPreferences.getInstance().getOwnerId(mActivity, discussion.mDiscussionId);
            startActivity(OrgDropboxActivity.getIntent(mActivity, Dropbox.SourceType.Discussion,
                    discussion.mDiscussionId, discussion.mDomainId, getString(R.string.group_file),
                    discussion.mName, null, false, null, TextUtils.isEmpty(ownerId), false));
        }
    }

    /**
     * Applies only to discussions. setWatermark runs only after the server accepts, so the cache
     * and database change together with the switch.
     */
    void toggleWatermark() {
        final boolean checked = !watermarkSwitch.isChecked();
        if (chatType.equals(SessionType.Discussion)) {
            DiscussionSettingsRequest configRequest = new DiscussionSettingsRequest();
            configRequest.weixinSyncEnabled = syncWechatSwitch.isChecked();
            configRequest.mWatermarkEnable = checked;
            configRequest.ownerControl = canMemberHandleSwitch.isChecked();

            DiscussionManager.getInstance().updateDiscussionSettings(mActivity, chatIdentifier, configRequest,
                    new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.showToast(getString(R.string.setting_success));
                            setWatermark(checked);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // on discussion setting error
                            if (isAdded()) {
                                showSyncFailToast(checked);
                            }
                        }
                    });
        }
    }

    void onGroupAvatarClick(View v) {
        chooseAvatar();
    }

    /**
     * The shared selection holder is cleared first, so handleTransferResult sees only what is
     * picked here. Result code 2 routes the answer there.
     */
    void onTransferOwnerClick(View v) {
        UserSelectActivity.SelectedItemsHolder.clear();
        startActivityForResult(DiscussionMemberSelectActivity.newIntent(
                getActivity(), discussion.mDiscussionId, 2), 2);
    }


    /**
     * The read-only flag comes from the discussion's CloudDiskConfig held by VoipLoader.
     */
    void onDropboxSettingClick(View v) {
        CloudDiskConfig cloudDiskConfig = VoipLoader.getInstance().getVoipEntity(mActivity,
                discussion.mDiscussionId);
        startActivity(DropboxRWSettingActivity.newIntent(getActivity(), discussion.getId(),
                discussion.getDomainId(), Dropbox.SourceType.Discussion, cloudDiskConfig.mReadOnly));
    }

    /**
     * Sends the new owner-only-add value with the current WeChat and watermark values. Success
     * saves the flag through setOwnerOnlyAdd. The grid mode and QR row follow on the next
     * onDiscussionSettingsLoaded.
     */
    void toggleOwnerOnlyAdd() {
        final boolean ownerOnlyAdd = !canMemberHandleSwitch.isChecked();

        DiscussionSettingsRequest configRequest = new DiscussionSettingsRequest();
        configRequest.weixinSyncEnabled = syncWechatSwitch.isChecked();
        configRequest.mWatermarkEnable = watermarkSwitch.isChecked();
        configRequest.ownerControl = ownerOnlyAdd;

        DiscussionManager.getInstance().updateDiscussionSettings(mActivity, chatIdentifier, configRequest,
                new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        setOwnerOnlyAdd(discussion, ownerOnlyAdd);

                        ToastUtils.showToast(getString(R.string.setting_success));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // on discussion setting error
                        if (isAdded()) {
                            showSyncFailToast(ownerOnlyAdd);
                        }
                    }
                });
    }

    /**
     * A checked switch writes 0, and an unchecked one writes 1. The session object is used when
     * present, otherwise the bare identifier. The switch flips after the store call, with no
     * server request.
     */
    private void toggleSetTop(String identifier) {
        if (setTopSwitch.isChecked()) {
            if(session == null){
                ChatDataStore.getInstance().setSessionTop(identifier, 0);
            }else {
                ChatDataStore.getInstance().setTop(session, 0);
            }
        } else {
            if(session == null){
                ChatDataStore.getInstance().setSessionTop(identifier, 1);
            }else {
                ChatDataStore.getInstance().setTop(session, 1);
            }
        }
        setTopSwitch.toggle();
    }

    /**
     * Reloads the app so a pinned light app's session has its name, type, entry URL and a fresh
     * timestamp. Any stored session is reused, and a new one is created when none exists.
     */
    private void saveLightAppSetTop() {
        AppManager.getInstance().loadAppDetail(mActivity, chatIdentifier, mOrgId,
                new AppManager.OnAppLoadedCallback() {
            @Override
            public void onAppLoaded(@NonNull App appBean) {
                ChatSession chatSession = ChatDataStore.getInstance().getSession(chatIdentifier, null);
                if (chatSession == null) {
                    chatSession = new ChatSession();
                }
                chatSession.identifier = chatIdentifier;
                chatSession.name = appBean.mAppName;
                chatSession.type = SessionType.LightApp;
                chatSession.lastTimestamp = DateUtils.getCurrentTimeWithOffset();
                chatSession.entryType = ChatSession.EntryType.To_URL;
                if (appBean instanceof LightApp && null != ((LightApp) appBean).accessEndpoints) {
                    // The entry URL is the "MOBILE" endpoint, set only for a LightApp with
                    // endpoints. Otherwise entryValue keeps its previous value.
                    chatSession.entryValue = ((LightApp) appBean).accessEndpoints.get("MOBILE");
                }
                if (setTopSwitch.isChecked()) {
                    chatSession.top = 0;
                } else {
                    chatSession.top = 1;
                }
                setTopSwitch.toggle();
                ChatDataStore.getInstance().updateSession(chatSession);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * First of two confirmations before claiming ownership. Its positive button shows
     * showEmptyOwnerTipAgain, which names the discussion and leads to onEmptyOwnerSetConfirm.
     */
    private void showEmptyOwnerTip() {
        new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                .setContentRes(R.string.internal_discussion_empty_owner_set_tip)
                .setPositiveListener(EmptyOwnerTipConfirmListener.create(this)).show();
    }

    void onEmptyOwnerTipConfirm(DialogCallbacks dialog) {
        showEmptyOwnerTipAgain();
    }

    public void showEmptyOwnerTipAgain() {
        String msg = getString(R.string.internal_discussion_empty_owner_set_tip_again,
                discussion.mName);
        new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                .setContentText(msg).setPositiveListener(EmptyOwnerSetConfirmListener.create(this)).show();
    }

    void onEmptyOwnerSetConfirm(DialogCallbacks dialog) {
        // A separate LoadingController, so this claim does not share the main dialog's state.
        final LoadingController loading = new LoadingController(getActivity());
        loading.show();
        DiscussionManager.getInstance().claimOwner(getActivity(), discussion, new RequestCallback() {
            @Override
            public void onSuccess() {
                updateDiscussionInfo(discussion);
                refreshAll();
                loading.dismiss();
                ToastUtils.showToast(getString(R.string.setting_success));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loading.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
            }
        });
    }

    private boolean isOrgManagedDiscussion(Discussion discussion) {
        // True only for internal discussions whose org passes isCustomDiscussion.
        return discussion.isInternalDiscussion()
                && OrganizationSettingsCache.getInstance().isCustomDiscussion(discussion.mOrgId);
    }

    /**
     * Leaves using the login user's id. On success the main screen opens and this one finishes,
     * while errors leave the screen open.
     */
    private void exitGroup() {
        DiscussionManager.getInstance().exitDiscussion(getActivity(),
                AccountManager.getInstance().getLoginUserId(getActivity()), discussion.mDiscussionId,
                new DiscussionApi.SuccessCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
                    }

                    @Override
                    public void success() {
                        ToastUtils.showToast(getResources().getString(
                                R.string.exit_group_success));
                        startActivity(MainActivity.getMainIntent(getActivity(), false));
                        finish();
                    }
                });
    }

    /**
     * Sends the whole local discussion, so any field changed locally, such as mAvatar, goes with
     * it. On success, only the avatar row is re-rendered.
     */
    private void updateGroupInfo() {
        DiscussionManager.getInstance().updateDiscussion(getActivity(), discussion,
                new DiscussionApi.SuccessCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
                dismissProgress();
            }

            @Override
            public void success() {
                toast(R.string.modify_group_info_success);
                dismissProgress();
                updateGroupAvatar();
            }
        });
    }

    /**
     * Registered on the title view, whose measured width adjustDetailMaxWidth needs on each pass.
     */
    private void setupDetailWidthListener() {
        detailInfoTitleView.getViewTreeObserver().addOnPreDrawListener(ChatPreDrawListener.create(this));
    }

    boolean adjustDetailMaxWidth() {
        // For example, a 1080 px screen with a 200 px title and 60 dp at density 3 (180 px) caps
        // the intro at 700 px. This runs on every pre-draw pass, and returning true lets drawing
        // go on. The width is set only when it changes: setting it asks for another layout,
        // and so another pre-draw pass, without end.
        int maxWidth = ScreenUtils.getScreenWidth(getActivity())
                - detailInfoTitleView.getMeasuredWidth()
                - DensityUtils.dip2px(getActivity(), 60.0F);
        if (detailInfoView.getMaxWidth() != maxWidth) {
            detailInfoView.setMaxWidth(maxWidth);
        }
        return true;
    }

    /**
     * In a discussion shown in member-only mode, back returns to the full info page instead of
     * closing. groupInfoView.isShown is false in that mode. The method returns false in every
     * case.
     */
    @Override
    protected boolean onBackPressed() {
        if (SessionType.Discussion.equals(chatType) && !groupInfoView.isShown()) {
            showGroupInfoView();
        } else {
            finish();
        }

        return false;
    }


    /**
     * Chooses the failure message by the state the user tried to set: true means turning on
     * failed.
     */
    public void showSyncFailToast(boolean isOpened) {
        if (isOpened){
            ToastUtils.showLongToast(getString(R.string.open_setting_we_chat_sync_fail));

        }else{
            ToastUtils.showLongToast(getString(R.string.close_setting_we_chat_sync_fail));
        }
    }

    /**
     * LocalBroadcastManager.getInstance returns one process-wide manager whatever context it is
     * given, so all three receivers share it.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(refreshReceiver,
                new IntentFilter("refresh_chat_info"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(finishReceiver,
                new IntentFilter("ACTION_FINISH"));
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(sessionInvalidReceiver,
                new IntentFilter("SESSION_INVALID"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(sessionInvalidReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(finishReceiver);
    }


    /**
     * Given to ChatMemberAdapter. add starts the member picker, remove puts the grid into remove
     * mode, and removeMember deletes one member from the server and then the local model.
     */
    public interface MemberActionListener {
        void add();

        void removeMember(ShowListItem model);

        void remove();
    }

    /**
     * Tells why the chat info cannot stay open and closes it.
     */
    private void finishWithMessage(int messageResId) {
        // Closing is skipped once the fragment is no longer attached.
        if (!isAdded()) {
            return;
        }
        toast(messageResId);
        finish();
    }
}
