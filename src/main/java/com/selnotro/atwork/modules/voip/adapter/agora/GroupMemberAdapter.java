/*
 * Adapts a shared list of call members for a RecyclerView grid. The constructor and refresh filter
 * the participant list into mShown, keeping only Joined and NotJoined members. Binding and
 * counting read mShown only, so changes to the participant list reach the grid only after refresh
 * is called.
 */
package com.selnotro.atwork.modules.voip.adapter.agora;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.MemberStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of an Agora group call in the audio layout: the members still in the call (joined or
 * called), each with avatar, name, whether it is still called, muted or speaking.
 */
public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder> {

    private final Context mContext;

    /**
     * Held by reference, not copied. The caller owns and changes this list, and only collect reads
     * it.
     */
    private final List<VoipMeetingMember> mParticipants;

    /**
     * The filtered view of mParticipants that positions and the item count refer to. Each collect
     * rebuilds it whole.
     */
    private final List<VoipMeetingMember> mShown = new ArrayList<>();

    public GroupMemberAdapter(Context context, List<VoipMeetingMember> participants) {
        mContext = context;
        mParticipants = participants;
        collect();
    }

    /**
     * Shows the members as they are now.
     */
    public void refresh() {
        collect();
        // The whole data set is notified because collect rebuilds the list and gives no per-item
        // changes.
        notifyDataSetChanged();
    }

    private void collect() {
        mShown.clear();
        for (VoipMeetingMember member : mParticipants) {
            // Any other status is dropped. For example, three participants with one in another
            // status give an item count of two.
            if (MemberStatus.UserStatus_Joined == member.getUserStatus() || MemberStatus.UserStatus_NotJoined == member.getUserStatus()) {
                mShown.add(member);
            }
        }
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_voip_group_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        VoipMeetingMember member = mShown.get(position);
        AvatarLoader.showUserHandleAvatar(member, holder.avatarView);
        holder.nameView.setText(member.getTitle());
        // A NotJoined member shows only the waiting mark, because the muted and speaking marks
        // both need Joined.
        boolean joined = MemberStatus.UserStatus_Joined == member.getUserStatus();
        holder.waitingView.setVisibility(joined ? View.GONE : View.VISIBLE);
        holder.mutedView.setVisibility(joined && member.isMuted ? View.VISIBLE : View.GONE);
        // Muting hides the speaking mark. A joined member who is both muted and speaking shows
        // only the muted icon.
        holder.speakingView.setVisibility(joined && member.speaking && !member.isMuted ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mShown.size();
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameView;
        final View waitingView;
        final View mutedView;
        final View speakingView;

        MemberViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            waitingView = view.findViewById(R.id.tv_waiting);
            mutedView = view.findViewById(R.id.iv_muted);
            speakingView = view.findViewById(R.id.iv_speaking);
        }
    }
}
