/*
 * Shows the group described by a scanned QR code and lets the user join it. The fragment reads the
 * QR-code info from its arguments, binds the widgets, and fills in the avatar and name. In
 * onActivityCreated it attaches the back and join click listeners and registers a local broadcast
 * receiver. Starting a join clears the canClick flag. Only a failed request sends the broadcast
 * that sets the flag back, so after a success the join button stays inactive while the chat opens.
 * The receiver is removed in onDestroy.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;

public class GroupScanAddFragment extends BaseFragment {

    private ImageView backButton;
    private TextView titleView;

    private ImageView groupAvatar;
    private TextView groupName;
    private TextView joinButton;

    /**
     * Read from the "data_group_scan_info" argument. It stays null when the fragment has no
     * arguments, and then the avatar and name are left unset.
     */
    private WorkplusQrCodeInfo qrCodeInfo;
    /**
     * Receives the ACTION_CAN_CLICK broadcast sent from the join error callback. It only ever sets
     * canClick to true, which re-arms the join button.
     */
    private BroadcastReceiver canClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            canClick = true;
        }
    };

    private boolean canClick = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_scan_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Widgets must be bound before the title and group fields below are set, and before
        // setListeners runs later in onActivityCreated.
        initViews(view);
        readArguments();

        titleView.setText(R.string.join_group);

        if (null != qrCodeInfo) {
            ImageLoader.displayImage(qrCodeInfo.avatar, groupAvatar, ImageLoader.placeholderOptions(R.mipmap.default_groupchat, R.mipmap.default_groupchat));
            groupName.setText(qrCodeInfo.name);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListeners();
        // Paired with unregisterCanClickReceiver in onDestroy. Both calls go through the
        // LocalBroadcastManager for mActivity.
        registerCanClickReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCanClickReceiver();
    }


    private void initViews(View view) {
        backButton = view.findViewById(R.id.title_bar_common_back);
        titleView = view.findViewById(R.id.title_bar_common_title);

        groupAvatar = view.findViewById(R.id.iv_group_avatar);
        groupName = view.findViewById(R.id.tv_group_name);
        joinButton = view.findViewById(R.id.tv_join);
    }

    private void readArguments() {
        Bundle arguments = getArguments();

        if (null != arguments) {
            qrCodeInfo = arguments.getParcelable("data_group_scan_info");
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(GroupScanAddBackClickListener.create(this));
        joinButton.setOnClickListener(JoinClickListener.create(this));
    }

    /* package */ void handleBackClick(View v) {
        onBackPressed();
    }

    /* package */ void handleJoinClick(View v) {
        // Two guards drop a tap. The first drops taps that KeyboardUtil.isFastClick counts as fast
        // within a 3000 ms window. The second, the canClick flag, drops taps while an earlier
        // request is pending or after it has succeeded.
        if (KeyboardUtil.isFastClick(3000)) {
            return;
        }

        if (!canClick) {
            return;
        }

        // Cleared before the request is sent, so repeated taps cannot start a second join.
        canClick = false;


        DiscussionManager.getInstance().joinByQrCode(mActivity, qrCodeInfo, new DiscussionApi.SuccessCallback() {

            @Override
            public void success() {

                // On success the chat opens as a Discussion session, keyed by the scanned
                // discussion id and domain id and titled with the group name.
                ChatItemBuilder chatItemBuilder = ChatItemBuilder.create()
                        .setSession(SessionType.Discussion)
                        .setName(qrCodeInfo.name)
                        .setIdentifier(qrCodeInfo.discussionId)
                        .setDomainId(qrCodeInfo.domainId);

                DiscussionManager.getInstance().openChatDetail(mActivity, chatItemBuilder);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // re-enable the join button
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(ACTION_CAN_CLICK));
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    /**
     * The error callback's broadcast and the receiver's IntentFilter must both use this same
     * action string.
     */
    private static final String ACTION_CAN_CLICK = "action_canclick";

    private void registerCanClickReceiver() {
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(canClickReceiver, new IntentFilter(ACTION_CAN_CLICK));
    }

    private void unregisterCanClickReceiver() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(canClickReceiver);
    }
}
