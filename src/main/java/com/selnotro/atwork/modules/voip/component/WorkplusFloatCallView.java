/*
 * Floating call window that shows either one member's video or an audio icon, chosen from
 * VoipCallManager state. The constructor inflates the layout, adds a renderer surface and draws
 * once, then registers the view as the manager's call-state listener. Listener callbacks never
 * touch views directly: refreshUi and onCallStateChanged only post runnables to mHandler, which
 * call back into refreshView and onCallStateUpdated. An ended call removes the view from the
 * window after a delay.
 */
package com.selnotro.atwork.modules.voip.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.voip.support.agora.listener.CallStateListener;

public class WorkplusFloatCallView extends BaseVoipFloatCallView implements CallStateListener {
    private ImageView floatIcon;
    private ImageView smallAudioStatus;
    private FrameLayout surfaceContainer;

    private SurfaceView surfaceView;

    public WorkplusFloatCallView(Context context) {
        super(context);
        initViews();
        // Registration comes after initViews, so any callback posted from here finds the views and
        // surface already built.
        VoipCallManager.getInstance().setStateListener(this);
    }

    private void initViews() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_workplus_float_call_video, this);
        floatIcon = view.findViewById(R.id.iv_float);

        smallAudioStatus = view.findViewById(R.id.iv_small_audio_status);
        surfaceContainer = view.findViewById(R.id.fl_surface_home);

        // The surface fills the container; refresh later binds it to a member uid through
        // setupVideo.
        surfaceView = VoipCallManager.getInstance().createRendererView(mContext);
        FrameLayout.LayoutParams mFullParams= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceContainer.addView(surfaceView, mFullParams);
        refresh();
    }

    /**
     * Video is shown only when the local user has video on and the chosen member is found with
     * video on. In every other case the audio icon is shown.
     */
    private void refresh() {
        VoipMeetingMember voipMeetingMember = null;
        boolean isAudioOnly = true;
        if (VoipCallManager.getInstance().getSelfMember().isVideoOn) {
            int videoMemberId = VoipCallManager.getInstance().getCallUid();
            // If the call uid's member has not joined, the view falls back to the self uid and
            // reports it through onStatusChanged. For example, if getCallUid gives 7 and member 7
            // has not joined, the self member is shown.
            if (!VoipCallManager.getInstance().isMemberJoined(videoMemberId)) {
                videoMemberId = VoipCallManager.getInstance().getSelfMember().getUid();
                VoipCallManager.getInstance().onStatusChanged(videoMemberId);
            }
            // A uid of -1 skips the member lookup, leaving the audio-only branch.
            if (-1 != videoMemberId) {
                voipMeetingMember = VoipCallManager.getInstance().findMemberByUid(videoMemberId);
                if (voipMeetingMember != null && voipMeetingMember.isVideoOn) {
                    isAudioOnly = false;
                }
            }
        }
        // voipMeetingMember is non-null here, because isAudioOnly only turns false after the null
        // check.
        if (!isAudioOnly) {
            if (voipMeetingMember.isMuted) {
                smallAudioStatus.setVisibility(VISIBLE);
            } else {
                smallAudioStatus.setVisibility(GONE);
            }
            surfaceContainer.setVisibility(VISIBLE);
            surfaceView.setVisibility(VISIBLE);
            floatIcon.setVisibility(GONE);
            VoipCallManager.getInstance().setupVideo(surfaceView, voipMeetingMember.getUid());
        } else {
            surfaceContainer.setVisibility(GONE);
            smallAudioStatus.setVisibility(GONE);
            surfaceView.setVisibility(GONE);
            floatIcon.setVisibility(VISIBLE);

            // With no video, the icon shows silence when allMembersMuted is true and voice
            // otherwise.
            if (VoipCallManager.getInstance().allMembersMuted()) {
                floatIcon.setImageResource(R.mipmap.float_slience);

            } else {
                floatIcon.setImageResource(R.mipmap.float_voice);

            }
        }
    }

    @Override
    public void refreshUi() {
        mHandler.post(RefreshViewRunnable.create(this));
    }

    void refreshView() {
        refresh();
    }

    @Override
    public void showMessage(String uid) {

    }

    @Override
    public void onCallStateChanged(CallState state) {
        mHandler.post(CallStateRunnable.create(this, state));
    }

    void onCallStateUpdated(CallState state) {
        handleCallState(state);
    }

    private void handleCallState(CallState callState) {
        // Only CallState_Ended is acted on; every other state is ignored.
        switch (callState) {
            case CallState_Ended:
                mHandler.postDelayed(RemoveViewRunnable.create(this), 1500);
                break;
        }
    }

    void removeFromWindow() {
        try {
            // WindowManager.removeView throws IllegalArgumentException when this view is not
            // attached, for example if removal runs twice. The exception is logged and dropped.
            mWindowManager.removeView(this);
        }catch (IllegalArgumentException e) {
            LogUtil.e("agora", "IllegalArgumentException: view not attached to window manager");
        }
    }

    @Override
    public void onTimeUpdated(long time) {

    }
}
