/*
 * Renders a list of CallPeer entries in a ListView, reusing row views through a ViewHolder kept in
 * each view's tag. The list is held by reference, so the caller changes it and must notify the
 * adapter itself. Each row takes its name from the peer's member and its text from the peer's
 * status. Its single audio icon is chosen in priority order.
 */
package com.selnotro.atwork.modules.voip.adapter.qsy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.CallPeer;
import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.NumberType;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.List;

/**
 * The members of a Tang group call in the audio layout: avatar, name, whether they are in the call
 * (or still called, or gone), and how they are connected (muted, telephone, VoIP).
 */
public class MeetingMemberAdapter extends BaseAdapter {

    private final Context mContext;

    /**
     * Read in place, so the positions and count follow the caller's list as it is at each call.
     */
    private final List<CallPeer> mMembers;

    public MeetingMemberAdapter(Context context, List<CallPeer> members) {
        mContext = context;
        mMembers = members;
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once. Recycled rows get those views
        // back from the tag set here.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tangsdk_member_item, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_member_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_member_status);
            holder.audioView = (ImageView) convertView.findViewById(R.id.iv_member_audio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CallPeer peer = mMembers.get(position);
        AvatarLoader.showUserHandleAvatar(peer.getMember(), holder.avatarView);
        // Falls back to the peer's user id when the member has no show name.
        holder.nameView.setText(null != peer.getMember().mShowName ? peer.getMember().mShowName : peer.getUserId());
        MemberStatus status = peer.getStatus();
        // Joined shows speaking or joined, NotJoined shows calling, and every other status shows
        // left.
        if (MemberStatus.UserStatus_Joined == status) {
            holder.statusView.setText(peer.isSpeaking() ? R.string.voip_member_speaking : R.string.voip_member_joined);
        } else if (MemberStatus.UserStatus_NotJoined == status) {
            holder.statusView.setText(R.string.voip_member_calling);
        } else {
            holder.statusView.setText(R.string.voip_member_left);
        }
        // Muting wins over the connection type: a muted peer on a telephone line shows the mute
        // icon, not the phone icon.
        if (peer.isMuted()) {
            holder.audioView.setVisibility(View.VISIBLE);
            holder.audioView.setImageResource(R.mipmap.tangsdk_mute_state_icon);
        } else if (NumberType.TEL == peer.getNumberType()) {
            holder.audioView.setVisibility(View.VISIBLE);
            holder.audioView.setImageResource(R.mipmap.tangsdk_tel_normal_icon);
        } else if (NumberType.VOIP == peer.getNumberType()) {
            holder.audioView.setVisibility(View.VISIBLE);
            holder.audioView.setImageResource(R.mipmap.tangsdk_voip_normal_icon);
        } else {
            // Any other number type hides the icon but keeps its space in the row.
            holder.audioView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the row's views so that getView skips the findViewById lookups on recycled rows.
     */
    static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView statusView;
        ImageView audioView;
    }
}
