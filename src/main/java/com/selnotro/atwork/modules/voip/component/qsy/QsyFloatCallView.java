/*
 * Float window for a minimized call that polls the call controller once a second. It shows whether
 * this user is muted, and either the elapsed time or a connecting or ending message. refreshViews
 * posts the status, duration and state-change tasks to the main handler and reschedules itself
 * until the state is Ended. The state task closes the float after a short delay once the call has
 * ended.
 */
package com.selnotro.atwork.modules.voip.component.qsy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.infrastructure.model.voip.CallPeer;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.component.BaseVoipFloatCallView;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.modules.voip.service.CallService;

/**
 * The float window of a minimized Tang call: the call's time (or its state before it got through)
 * and whether this user is muted, refreshed every second; it goes once the call is over.
 */
public class QsyFloatCallView extends BaseVoipFloatCallView {

    private static final long REFRESH_MILLIS = 1000;

    private final ImageView stateIcon;

    private final TextView durationText;

    private CallState shownState;

    public QsyFloatCallView(Context context) {
        super(context);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_qsy_float_call, this);
        stateIcon = (ImageView) view.findViewById(R.id.iv_float_state);
        durationText = (TextView) view.findViewById(R.id.tv_float_duration);
        // The first refresh starts the once-a-second loop.
        refreshViews();
    }

    /**
     * Refreshes the window now and again a second later, while the call lasts.
     */
    void refreshViews() {
        CallState state = VoipCallController.getInstance().getCallState();
        // The state task is posted only when the state differs from the last one shown, so the
        // close delay is scheduled once when the call ends.
        if (state != shownState) {
            shownState = state;
            mHandler.post(ShowCallTask.create(this, state));
        }
        mHandler.post(RefreshStatusTask.create(this));
        mHandler.post(RefreshDurationTask.create(this));
        // After Ended, one last pass runs and the loop stops.
        if (CallState.CallState_Ended != state) {
            mHandler.postDelayed(RefreshViewsTask.create(this), REFRESH_MILLIS);
        }
    }

    void refreshDuration() {
        CallState state = VoipCallController.getInstance().getCallState();
        VoipMeetingGroup group = VoipCallHelper.getInstance().getMeetingGroup(VoipCallHelper.getInstance().getCurrentMeeting().getMeetingId());
        // Time counts from the group's mCallTime in milliseconds and is shown in whole seconds: a
        // start 75,400 ms ago gives 75. Without a group or a start time, a calling state falls
        // through to the connecting text.
        if (CallState.CallState_Calling == state && null != group && group.mCallTime > 0) {
            durationText.setText(VoipCallUtils.formatDuration((System.currentTimeMillis() - group.mCallTime) / 1000));
        } else if (CallState.CallState_Ended == state || CallState.CallState_Ending == state) {
            durationText.setText(R.string.tangsdk_call_will_soon_end);
        } else {
            durationText.setText(R.string.tangsdk_connecting_msg);
        }
    }

    void refreshStatus() {
        boolean muted = false;
        // The first member marked as self decides the icon; with no such member the unmuted icon
        // shows.
        for (CallPeer peer : VoipCallController.getInstance().getMemberList()) {
            if (peer.isSelf()) {
                muted = peer.isMuted();
                break;
            }
        }
        stateIcon.setImageResource(muted ? R.mipmap.float_slience : R.mipmap.float_voice);
    }

    /**
     * The call's state changed: an ended call's window goes after a moment.
     */
    void showCall(CallState state) {
        // The 1.5-second delay leaves the ending text visible before CallService removes the
        // float.
        if (CallState.CallState_Ended == state) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    CallService.killFloatView();
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            }, 1500);
        }
    }
}
