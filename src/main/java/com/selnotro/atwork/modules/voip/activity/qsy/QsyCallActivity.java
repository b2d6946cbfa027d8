/*
 * Starts the Tang call screen from the pending call data that VoipCallHelper holds. onCreate first
 * removes the float window and disables the helper's voip config. It then finds the call fragment
 * and makes it the controller's view listener. Only on a fresh start does it attach a meeting
 * controller and start a P2P or group call. onActivityResult turns the picker's chosen items into
 * not-joined recipients and hands them to the fragment, which adds them to the running call.
 */
package com.selnotro.atwork.modules.voip.activity.qsy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.voip.CallRole;
import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.fragment.qsy.QsyCallFragment;
import com.selnotro.atwork.modules.voip.meeting.QsyMeetingController;
import com.selnotro.atwork.modules.voip.service.CallService;

/**
 * The call screen of the Tang (QSY) engine; hosts QsyCallFragment. A fresh screen starts the call
 * VoipCallHelper keeps for it (startQsyCall); one opened again from the float window or the notice
 * ("extra_start_from_outside") shows the call as it is. Extras: "extra_voip_type" (VoipType) and
 * EXTRA_CALL_FLAGS (CallType bits).
 */
public class QsyCallActivity extends CallActivity {

    public static final String EXTRA_CALL_FLAGS = "extra_call_flags";

    private QsyCallFragment mFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, QsyCallActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate adds the lock-screen and keep-on window flags, registers the screen
        // and places the fragment. When it places a new one, createFragment sets mFragment.
        super.onCreate(savedInstanceState);
        CallService.killFloatView();
        VoipCallHelper.getInstance().getVoipConfig().setEnabled(false);
        // When createFragment was not called during super.onCreate, mFragment is still null, and
        // the fragment already in the container is taken instead.
        if (null == mFragment) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(com.selnotro.atwork.R.id.fragmentContainer);
            if (fragment instanceof QsyCallFragment) {
                mFragment = (QsyCallFragment) fragment;
            }
        }
        // Without a QsyCallFragment in the container, nothing is set up: no view listener and no
        // call start.
        if (null == mFragment) {
            return;
        }
        VoipCallController.getInstance().setViewListener(mFragment);
        // A call starts only on a fresh start. Reopened from the float window or the notice (extra
        // set), or recreated with saved state, the screen shows the running call again.
        if (!getIntent().getBooleanExtra("extra_start_from_outside", false) && null == savedInstanceState) {
            VoipCallHelper helper = VoipCallHelper.getInstance();
            mFragment.setCallListener(new QsyMeetingController(this));
            // The flags default to 1 when the intent carries no EXTRA_CALL_FLAGS.
            int flags = getIntent().getIntExtra(EXTRA_CALL_FLAGS, 1);
            VoipMeetingMember self = helper.getPendingQsySelf();
            VoipMeetingMember peer = helper.getPendingQsyPeer();
            // A pending peer means a two-person call. With no peer, the pending group is used to
            // start a group call.
            if (null != peer) {
                mFragment.startP2pCall(flags, self, peer);
            } else {
                mFragment.startGroupCall(flags, self, helper.getPendingQsyGroup());
            }
            // after the start, which clears the controller's meeting
            VoipCallController.getInstance().setupMeeting(helper.getPendingQsyGroup().mMeetingId,
                    helper.getPendingQsyGroup().mMeetingInfo, helper.getPendingQsyGroup().mVoipType);
        }
    }

    /**
     * The people picked in the picker the invite button opened join the call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the invite request returns OK and a fragment is present. The picked items
        // come from the static SelectedItemsHolder, not from data.
        if (QsyMeetingController.REQUEST_INVITE == requestCode && RESULT_OK == resultCode && null != mFragment) {
            ArrayList<VoipMeetingMember> members = new ArrayList<>();
            for (ShowListItem item : UserSelectActivity.SelectedItemsHolder.getSelectedItems()) {
                // Null items are skipped. Each other item becomes a Recipient in NotJoined status,
                // built from its id, domain, title and avatar.
                if (null != item) {
                    members.add(new VoipMeetingMember(item.getId(), item.getDomainId(), CallRole.Recipient, item.getTitle(),
                            item.getAvatar(), MemberStatus.UserStatus_NotJoined));
                }
            }
            // No invite is sent when no non-null item was picked.
            if (!members.isEmpty()) {
                mFragment.inviteMembers(members);
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        // Keeps the new fragment so onCreate can use it right after super.onCreate returns.
        mFragment = QsyCallFragment.newInstance(this);
        return mFragment;
    }
}
