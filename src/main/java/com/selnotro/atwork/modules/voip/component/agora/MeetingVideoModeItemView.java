/*
 * One tile in the video-mode meeting grid shows a member's video on a renderer surface, or a large
 * audio icon when their video is off, together with their name. Callers set the member with
 * setMember and then call refresh, which picks showVideo or showAudioOnly from isVideoOn and sets
 * the name. refresh and both show methods read member without a null check, so setMember must come
 * first. The surface is created when the view is inflated, and created again on showVideo if the
 * manager returned none the first time.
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
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

public class MeetingVideoModeItemView extends FrameLayout {
    private Context mContext;
    public VoipMeetingMember member;
    public ImageView bigAudioStatus;
    public ImageView smallAudioStatus;
    public FrameLayout surfaceContainer;
    public SurfaceView surfaceView;
    public TextView nameView;

    public MeetingVideoModeItemView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public MeetingVideoModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_video_mode_view, this);
        bigAudioStatus = view.findViewById(R.id.iv_big_audio_status);
        smallAudioStatus = view.findViewById(R.id.iv_small_audio_status);
        surfaceContainer = view.findViewById(R.id.fl_surface_home);
        nameView = view.findViewById(R.id.tv_name);
        initSurface();
    }

    /**
     * createRendererView may return null; then no surface is added, and showVideo tries again.
     */
    private void initSurface() {
        surfaceView = VoipCallManager.getInstance().createRendererView(mContext);
        if (surfaceView != null) {
            FrameLayout.LayoutParams mFullParams= new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            surfaceView.setLayoutParams(mFullParams);
            // These Z-order settings decide how this surface stacks against the window and the
            // other video surfaces in the grid. Changing them changes which video stays visible.
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            surfaceContainer.addView(surfaceView);
        }
    }

    /**
     * Muted members get the silence icon and others the audio icon. The small badge is hidden
     * because the big icon already shows mute state.
     */
    public void showAudioOnly() {
        if (member.isMuted) {
            bigAudioStatus.setImageResource(R.mipmap.voip_silence_close);
        } else {
            bigAudioStatus.setImageResource(R.mipmap.big_video_mode_audio_icon);

        }
        bigAudioStatus.setVisibility(VISIBLE);
        if (surfaceView != null) {
            surfaceView.setVisibility(GONE);
        }
        smallAudioStatus.setVisibility(GONE);
    }

    /**
     * In video mode, mute state is shown only by the small badge over the video.
     */
    public void showVideo() {
        if (member.isMuted) {
            smallAudioStatus.setVisibility(VISIBLE);
        } else {
            smallAudioStatus.setVisibility(GONE);
        }
        bigAudioStatus.setVisibility(GONE);
        if (surfaceView == null) {
            initSurface();
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(VISIBLE);
            // Binds the surface to this member's uid, so the manager renders that member's stream
            // into it.
            VoipCallManager.getInstance().setupVideo(surfaceView, member.getUid());
        }
    }

    /**
     * Only stores the member; nothing is redrawn until refresh is called.
     */
    public void setMember(VoipMeetingMember member) {
        this.member = member;
    }

    public void refresh() {
        if (member.isVideoOn) {
            showVideo();
        } else {
            showAudioOnly();
        }
        nameView.setText(getDisplayName(getContext(), member));
    }

    /**
     * The logged-in user is labelled with the about-me string, and everyone else with their
     * participant title.
     */
    private String getDisplayName(Context context, ShowListItem showMember) {

        if(User.isLoginUser(context, showMember.getId())) {
            return context.getString(R.string.item_about_me);
        }
        return showMember.getParticipantTitle();
    }
}
