/*
 * Shows the members picked for a call as a four-column avatar grid, lets the user add or remove
 * members, and then starts a voice or video call with them. Arguments supply the first members, an
 * optional meeting and an org code. onActivityCreated loads display data for the members, and
 * UserListLoadCallback feeds it to setupAvatarList, which builds the adapter and starts a
 * visibility fetch answered through UserListRefreshCallback. Clicks reach the package-private
 * handlers through the listener classes bound in bindListeners. Starting a call sends a local
 * finish broadcast, and the receiver registered in onCreate turns it into finishing the host
 * activity.
 */
package com.selnotro.atwork.modules.voip.history;

import com.selnotro.atwork.infrastructure.utils.AudioRouteUtils;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WhiteClickRecycleView;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ProductType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.ShowListItemUtils;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.voip.adapter.VoipSelectAdapter;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ShowListUtils;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VoipSelectModeFragment extends BaseFragment {

    public static final String TAG = VoipSelectModeFragment.class.getSimpleName();

    private ImageView audioButton;
    private TextView cancelButton;
    private ImageView videoButton;
    private TextView selectSumText;
    private TextView sumText;

    /**
     * Members shown in the grid and passed to the call. The adapter is built over this same list
     * object, so in-place changes show up after notifyDataSetChanged.
     */
    private ArrayList<ShowListItem> selectedUsers = new ArrayList<>();

    private WhiteClickRecycleView avatarRecycleView;
    /**
     * Stays null until setupAvatarList runs after loading finishes; onInvalidPosition and
     * onBackPressed check for that.
     */
    private VoipSelectAdapter adapter;

    /**
     * The caller's meeting, or null. startMeeting creates it when it is missing and may change its
     * type.
     */
    private MeetingInfo mMeetingInfo;
    private String discussionOrgCode;

    /**
     * Finishes the host activity when the local finish action arrives, including the one
     * sendFinishBroadcast sends after a call starts. It stays registered from onCreate to
     * onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_finish_activity".equals(action)) {
                Activity activity = getActivity();
                // The fragment may already be detached when the broadcast arrives, leaving no
                // activity to finish.
                if (null != activity) {
                    activity.finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_activity");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(
                finishReceiver, filter
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voip_selectmode, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before onActivityCreated, because loadUserInfo needs
        // selectedUsers and discussionOrgCode.
        readArguments();
        bindListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the receiver would outlive the fragment and keep reacting to finish
        // broadcasts.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(finishReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the code both selection activities are started with in
            // onAddRequested.
            case 1:
                handleUserSelectResult(resultCode, data);
                break;
        }
    }

    private void loadUserInfo() {
        List<String> userIds = ShowListItemUtils.toUserIdList(selectedUsers);
        // The callback keeps userIds so that setupAvatarList can reuse them for the visibility
        // fetch.
        ShowListUtils.loadShowList(getActivity(), userIds, discussionOrgCode, UserListLoadCallback.create(this, userIds));
    }

    /**
     * Replaces the members with the loaded items, moves the logged-in user to the front, and
     * builds the grid and adapter. refreshSelectState has an adapter to update only after this
     * runs.
     */
    void setupAvatarList(List userIds, List avatars) {
        selectedUsers.clear();
        selectedUsers.addAll(avatars);
        sort();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        adapter = new VoipSelectAdapter(getActivity(), selectedUsers, avatarAdapterListener);
        avatarRecycleView.setLayoutManager(gridLayoutManager);
        avatarRecycleView.setAdapter(adapter);
        refreshSelectState();
        // Runs after the grid is shown; its answer only triggers a redraw through refreshAdapter.
        ContactVisibilityCache.getInstance().fetchVisibilityAsync(getActivity(), userIds, UserListRefreshCallback.create(this));
    }

    void refreshAdapter(List users) {
        adapter.notifyDataSetChanged();
    }

    private VoipSelectAdapter.SelectListener avatarAdapterListener  = new VoipSelectAdapter.SelectListener() {
        @Override
        public void onAddRequested() {
            // Discussion meetings pick from the discussion's members by meeting id. Every other
            // case, including a null meeting, uses the general user picker in VOIP mode.
            final Intent intent = mMeetingInfo != null && MeetingInfo.MeetingType.DISCUSSION.equals(mMeetingInfo.mType) ?
                    DiscussionMemberSelectActivity.newIntent(getActivity(), selectedUsers, mMeetingInfo.mId, 1)
                    : UserSelectActivity.createSelectActionIntent(getActivity(), UserSelectActivity.SelectAction.VOIP, selectedUsers, TAG);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onItemSelected(int position) {
            // The callback can arrive after the fragment is detached, when getActivity would be
            // null.
            if (!isAdded()) {
                return;
            }

            ShowListItem item = selectedUsers.get(position);
            // The logged-in user can never be removed from the call.
            if (User.isLoginUser(getActivity(), item.getId())) {
                return;
            }
            selectedUsers.remove(position);
            refreshSelectState();
        }
    };


    /**
     * Every fragment instance registered at that moment receives this and finishes its activity.
     */
    public static void sendFinishBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("action_finish_activity"));
    }

    private void handleUserSelectResult(int resultCode, Intent data) {
        if (null == getActivity()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The picked items come from a static holder, not from the result intent, and are appended
        // to the current members.
        List<ShowListItem> items = UserSelectActivity.SelectedItemsHolder.getSelectedItems();
        selectedUsers.addAll(items);
        refreshSelectState();
    }

    private void initViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        selectSumText = (TextView) view.findViewById(R.id.tv_select_sum);
        sumText = (TextView) view.findViewById(R.id.tv_sum);
        avatarRecycleView = (WhiteClickRecycleView) view.findViewById(R.id.rv_select_avatar);
        audioButton = (ImageView) view.findViewById(R.id.iv_select_audio);
        videoButton = (ImageView) view.findViewById(R.id.iv_select_video);
    }


    /**
     * Each listener only forwards to a handler on this fragment, so initViews must have looked up
     * the views first.
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(CancelClickListener.create(this));
        avatarRecycleView.setOnTouchInvalidPositionListener(InvalidPositionListener.create(this));
        audioButton.setOnClickListener(AudioClickListener.create(this));
        videoButton.setOnClickListener(VideoClickListener.create(this));
    }

    void onCancelClick(View v) {
        finish();
    }

    boolean onInvalidPosition(int position) {
        if (null != adapter) {
            // A touch reported as an invalid position leaves edit mode; the result is always
            // false.
            adapter.editMode = false;
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * Refuses to start while a phone call or another VoIP meeting is active, then asks for the
     * microphone. With the QSY call SDK the camera is also required before the voice meeting
     * starts.
     */
    void onAudioClick(View v) {
        if (AudioRouteUtils.isInCall(AtworkApplication.appContext)) {
            ToastUtils.showToast(R.string.alert_is_handling_system_call);
            return;
        }

        if (VoipCallUtils.isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }
        PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
            @Override
            public void onAllPermissionsGranted() {
                if (AppConfig.voipSdkType == ProductType.QSY) {
                    PermissionManager.getInstance().requestPermissions(VoipSelectModeFragment.this,
                            new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                                @Override
                                public void onAllPermissionsGranted() {
                                    startMeeting(VoipType.VOICE);
                                }

                                @Override
                                public void onPermissionDenied(String deniedPermission) {
                                    KeyboardUtil.showPermissionDenied(getContext(), deniedPermission);
                                }
                            });
                } else {
                    startMeeting(VoipType.VOICE);
                }
            }

            @Override
            public void onPermissionDenied(String deniedPermission) {
                KeyboardUtil.showPermissionDenied(getContext(),deniedPermission);
            }
        });

    }

    /**
     * Runs the same checks as onAudioClick, but asks for the camera first and the microphone
     * second. It starts a video meeting only when both are granted.
     */
    void onVideoClick(View v) {
        if (AudioRouteUtils.isInCall(AtworkApplication.appContext)) {
            ToastUtils.showToast(R.string.alert_is_handling_system_call);
            return;
        }
        if (VoipCallUtils.isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }
        PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
            @Override
            public void onAllPermissionsGranted() {
                PermissionManager.getInstance().requestPermissions(VoipSelectModeFragment.this, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                    @Override
                    public void onAllPermissionsGranted() {
                        startMeeting(VoipType.VIDEO);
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

    /**
     * Sets the meeting type from the member count, stamps the current org code, starts the socket
     * service and the call, and then closes the selection screen through the finish broadcast.
     */
    private void startMeeting(VoipType voipType) {
        if (null == mMeetingInfo) {
            this.mMeetingInfo = new MeetingInfo();

            // Exactly two members means a one-to-one call: with the logged-in user and one other
            // person, the other person becomes the target and their id becomes the meeting id. If
            // no target is found, mType stays as the new MeetingInfo sets it.
            if (2 == selectedUsers.size()) {
                ShowListItem targetUser = VoipCallUtils.findTargetUser(getActivity(), selectedUsers);
                if (null != targetUser) {
                    this.mMeetingInfo.mType = MeetingInfo.MeetingType.USER;
                    this.mMeetingInfo.mId = targetUser.getId();
                }
            } else {
                // Any other count, such as one or three members, makes a multi-party meeting.
                this.mMeetingInfo.mType = MeetingInfo.MeetingType.MULTI;
            }
        } else {
            if (MeetingInfo.MeetingType.USER.equals(mMeetingInfo.mType)) {
                // An existing one-to-one meeting turns multi-party once more members are present,
                // for example three. A discussion or multi-party meeting keeps its type.
                if (2 < selectedUsers.size()) {
                    this.mMeetingInfo.mType = MeetingInfo.MeetingType.MULTI;
                }
            }
        }
        // Only a one-to-one meeting is not a group call. For example, two members with a found
        // target give false, and three members give true.
        boolean isGroup = mMeetingInfo == null || !MeetingInfo.MeetingType.USER.equals(mMeetingInfo.mType) ? true : false;

        if (null != mMeetingInfo) {
            mMeetingInfo.mOrgCode = OrgManager.getInstance().getCurrentOrgCode(getActivity());
        }
        ImSocketService.startService(AtworkApplication.appContext);
        VoipCallUtils.startCall(getActivity(), mMeetingInfo, voipType, isGroup, selectedUsers,true,
                null,null,null, ShowListItemUtils.findFirstVisibleUserHandleInfo(getActivity(), selectedUsers));
        // Sent last, so the screen closes only after startCall has received the meeting and the
        // members.
        sendFinishBroadcast();
    }

    private void readArguments() {
        // The list from the arguments replaces the field's initial empty list, so the adapter and
        // the picker results work on it.
        selectedUsers = getArguments().getParcelableArrayList("DATA_USER_SELECTED");
        mMeetingInfo = getArguments().getParcelable("DATA_SESSION_INFO");
        discussionOrgCode = getArguments().getString("DATA_DISCUSSION_ORG_CODE");
    }


    /**
     * 判断 能否进一步添加成员
     *
     */
    private void refreshSelectState() {
        // no more member to select
        if (AppConfig.VOIP_MEMBER_COUNT_MAX == selectedUsers.size()) {
            // The maximum count uses mode 1 and exactly two members use mode 2, which also forces
            // edit mode off; any other count uses mode 0.
            adapter.setMode(1);
        } else if (2 == selectedUsers.size()) {
            adapter.setMode(2);
            adapter.editMode = false;
        } else
            adapter.setMode(0);

        adapter.notifyDataSetChanged();
        // Shows the count against the maximum; for example, three members show "3/" followed by
        // AppConfig.VOIP_MEMBER_COUNT_MAX.
        selectSumText.setText(selectedUsers.size() + "/" + AppConfig.VOIP_MEMBER_COUNT_MAX);
        sumText.setText(getString(R.string.person, selectedUsers.size() + ""));
    }

    /**
     * Moves the first member who is the logged-in user to index 0 and keeps the others in order.
     * An empty list, or one without that user, is left unchanged.
     */
    private void sort() {
        if (CollectionUtils.isEmpty(selectedUsers)) {
            return;
        }

        ShowListItem currentUser = null;
        for (ShowListItem selected : selectedUsers) {
            if (User.isLoginUser(getActivity(), selected.getId())) {
                currentUser = selected;
                break;
            }
        }

        if (null != currentUser) {
            // Removing before inserting at index 0 keeps the user from appearing twice.
            selectedUsers.remove(currentUser);
            selectedUsers.add(0, currentUser);
        }


    }

    @Override
    protected boolean onBackPressed() {
        // Back first leaves edit mode and finishes the screen only when not editing; false is
        // returned in both cases.
        if (null != adapter && adapter.editMode) {
            adapter.editMode = false;
            adapter.notifyDataSetChanged();
        } else {
            finish();
        }

        return false;
    }
}
