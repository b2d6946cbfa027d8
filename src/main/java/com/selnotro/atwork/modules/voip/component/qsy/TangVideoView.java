package com.selnotro.atwork.modules.voip.component.qsy;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.CallPeer;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * One member's video in the Tang call screen: the surface the engine draws into (the first child)
 * under a cover with the member's avatar and a spinner, shown until the first picture arrives.
 */
public class TangVideoView extends FrameLayout {

    private final String bindUserId;

    private final SurfaceView surfaceView;

    private final View coverView;

    private final ImageView coverAvatar;

    private final ProgressBar progressBar;

    /**
     * @param small the picture-in-picture window of a 1v1 video call
     */
    public TangVideoView(Context context, String userId, boolean small) {
        super(context);
        this.bindUserId = userId;
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        coverView = LayoutInflater.from(context).inflate(R.layout.tangsdk_video_cover, this, false);
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverAvatar = (ImageView) coverView.findViewById(R.id.iv_video_cover_avatar);
        progressBar = (ProgressBar) coverView.findViewById(R.id.pb_video_loading);
        if (small) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public String getBindUserID() {
        return bindUserId;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public View getCoverView() {
        return coverView;
    }

    /**
     * The cover with the member's avatar, while its video has not come yet.
     */
    public void showCover() {
        for (CallPeer peer : VoipCallController.getInstance().getMemberList()) {
            if (bindUserId.equals(peer.getUserId())) {
                AvatarLoader.showUserHandleAvatar(peer.getMember(), coverAvatar);
                break;
            }
        }
        coverView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideCover() {
        coverView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void setProgressBarVisible(int visibility) {
        progressBar.setVisibility(visibility);
    }
}
