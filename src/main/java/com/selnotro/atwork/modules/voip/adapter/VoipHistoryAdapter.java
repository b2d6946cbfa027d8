/*
 * Shows call history groups in a RecyclerView and starts a new call setup from a tapped row. For
 * one-to-one user meetings, binding takes the title and avatar from the peer; otherwise it uses
 * the participant count. It then picks an accept or cancel icon by result and call type, a status
 * text, and a relative call time. Each row's click goes through VoipHistoryClickListener to
 * handleItemClick. That method refuses while a phone call or VoIP meeting is active, and otherwise
 * opens VoipSelectModeActivity with the group's participants.
 */
package com.selnotro.atwork.modules.voip.adapter;

import com.selnotro.atwork.infrastructure.utils.AudioRouteUtils;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.TimeUtils;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VoipHistoryAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    public Context mContext;

    /**
     * Held by reference, not copied, so callers that change the list must notify the adapter.
     */
    private List<VoipMeetingGroup> groups;

    public VoipHistoryAdapter(Context context, List<VoipMeetingGroup> groups) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_list_voip_history, viewGroup, false);
        final VoipHistoryAdapter.VoipHistoryViewHolder vh = new VoipHistoryAdapter.VoipHistoryViewHolder(view);
        // The listener keeps the holder rather than a position, so the row is looked up when the
        // click happens.
        view.setOnClickListener(VoipHistoryClickListener.create(this, vh));
        return vh;
    }

    void handleItemClick(VoipHistoryAdapter.VoipHistoryViewHolder vh, View view) {
        // Blocked with a toast while the device is in a system call.
        if (AudioRouteUtils.isInCall(AtworkApplication.appContext)) {
            ToastUtils.showToast(R.string.alert_is_handling_system_call);
            return;
        }

        if (VoipCallUtils.isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        // The position is read at click time. NO_POSITION means the holder currently has no row,
        // for example during removal, so the click is dropped.
        int position = vh.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        VoipMeetingGroup group = groups.get(position);

        // The activity receives a new ArrayList copy of the participants.
        final Intent intent = VoipSelectModeActivity.newIntent(mContext, new ArrayList<>(group.mParticipantList));
        mContext.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VoipHistoryAdapter.VoipHistoryViewHolder vh = (VoipHistoryAdapter.VoipHistoryViewHolder) viewHolder;
        VoipMeetingGroup voipGroup = groups.get(i);

        // Only USER-type meetings with meeting info show a single peer. Null info or any other
        // type shows a group title.
        if (null != voipGroup.mMeetingInfo && MeetingInfo.MeetingType.USER.equals(voipGroup.mMeetingInfo.mType)) {
            VoipMeetingMember curMember = voipGroup.getPeerMember(mContext);
            if (null != curMember) {
                DisplayNameUtils.showName(ContactRequest.newRequest()
                        .setTextView(vh.titleView)
                        .setUserId(curMember.mUserId)
                        .setDomainId(curMember.mDomainId));

                AvatarLoader.showUserAvatarUrl(curMember.mAvatar, vh.avatarView, true, true);
            } else {
                // Cleared explicitly, because a recycled holder would otherwise keep the previous
                // row's name and avatar.
                vh.titleView.setText("");
                vh.avatarView.setImageDrawable(null);
            }

        }

        else {
            // The title formats the participant count, so three participants fill the string's
            // count with 3.
            vh.titleView.setText(mContext.getString(R.string.tip_history_list_item_audio_title, voipGroup.mParticipantList.size()));
            AvatarLoader.showDiscussionAvatarUrl(vh.avatarView, voipGroup.mAvatar, true, true);
        }


        // Only SUCCESS shows a duration; every other result shows a cancel icon.
        if(CallResult.SUCCESS.equals(voipGroup.mStatus)) {
            if(VoipType.VIDEO.equals(voipGroup.mVoipType)) {
                vh.statusIconView.setImageResource(R.mipmap.icon_voip_video_accept);
            } else {
                vh.statusIconView.setImageResource(R.mipmap.icon_voip_audio_accept);
            }

            // The duration is divided by 1000 before formatting, so 65000 becomes 65.
            String durationStr = VoipCallUtils.formatDuration(voipGroup.mDuration / 1000L);
            vh.statusView.setText(mContext.getString(R.string.call_duration, durationStr));

        } else {
            if(VoipType.VIDEO.equals(voipGroup.mVoipType)) {
                vh.statusIconView.setImageResource(R.mipmap.icon_voip_video_cancel);
            } else {
                vh.statusIconView.setImageResource(R.mipmap.icon_voip_audio_cancel);
            }

            // The FAILED text depends on whether the logged-in user created the call. Other
            // results clear the text so a recycled row does not keep it.
            if(CallResult.FAILED.equals(voipGroup.mStatus)) {
                if(User.isLoginUser(mContext, voipGroup.mCreator.mUserId)) {
                    vh.statusView.setText(R.string.tip_voip_failed_self);
                } else {
                    vh.statusView.setText(R.string.tip_voip_failed_other);
                }


            } else {
                vh.statusView.setText("");
            }
        }

        // The relative time uses the application context rather than mContext.
        vh.callTimeView.setText(TimeUtils.getDetailedRelativeTime(AtworkApplication.appContext, voipGroup.mCallTime));
    }

    @Override
    public int getItemCount() {

        return groups.size();
    }

    /**
     * Caches the row's views once, so binding needs no view lookups.
     */
    static class VoipHistoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView titleView;
        public ImageView statusIconView;
        public TextView statusView;
        public TextView callTimeView;

        public VoipHistoryViewHolder(View view) {
            super(view);
            avatarView = (ImageView)view.findViewById(R.id.iv_avatar);
            titleView = (TextView)view.findViewById(R.id.tv_title);
            statusView = (TextView)view.findViewById(R.id.tv_tip_status);
            callTimeView = (TextView)view.findViewById(R.id.tv_calltime);
            statusIconView = (ImageView)view.findViewById(R.id.iv_status);
        }
    }
}
