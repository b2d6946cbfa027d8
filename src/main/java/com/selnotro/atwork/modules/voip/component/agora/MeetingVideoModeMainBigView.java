/*
 * Large main view in video mode for one member. It shows the member's video on a renderer surface
 * when isVideoOn is set, otherwise a single audio icon that reflects mute state. Callers set the
 * member and then call refresh, which returns early while no member is set; showVideo and
 * showAudioOnly, called directly, read member without that check. Unlike the grid tile, the
 * surface is added without explicit layout params or Z-order changes, and there is no name or
 * small mute badge.
 */
package com.selnotro.atwork.modules.voip.component.agora;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

public class MeetingVideoModeMainBigView extends FrameLayout {
    private Context mContext;
    public VoipMeetingMember member;
    private ImageView audioStatusView;
    public FrameLayout surfaceContainer;
    public SurfaceView surfaceView;

    public MeetingVideoModeMainBigView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public MeetingVideoModeMainBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_big_video, this);
        audioStatusView = view.findViewById(R.id.iv_audio);
        surfaceContainer = view.findViewById(R.id.fl_surface_home);
        initSurface();
    }

    /**
     * A null renderer leaves the container empty; showVideo calls this again before binding video.
     */
    private void initSurface() {
        surfaceView = VoipCallManager.getInstance().createRendererView(mContext);
        if (surfaceView != null) {
            surfaceContainer.addView(surfaceView);
        }
    }

    public void showAudioOnly() {
        if (member.isMuted) {
            audioStatusView.setImageResource(R.mipmap.voip_silence_close);
        } else {
            audioStatusView.setImageResource(R.mipmap.big_video_mode_audio_icon);

        }
        // The icon replaces the video, so the surface is hidden when one exists.
        audioStatusView.setVisibility(VISIBLE);
        if (surfaceView != null) {
            surfaceView.setVisibility(GONE);
        }
    }

    public void showVideo() {
        audioStatusView.setVisibility(GONE);
        if (surfaceView == null) {
            initSurface();
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(VISIBLE);
            VoipCallManager.getInstance().setupVideo(surfaceView, member.getUid());
        }
    }

    /**
     * Only stores the member; call refresh afterwards to update the display.
     */
    public void setMember(VoipMeetingMember member) {
        this.member = member;
    }

    public void refresh() {
        // Without a member there is nothing to show, so the view keeps its current state.
        if (null == member) {
            return;
        }
        if (member.isVideoOn) {
            showVideo();
        } else {
            showAudioOnly();
        }
    }
}
