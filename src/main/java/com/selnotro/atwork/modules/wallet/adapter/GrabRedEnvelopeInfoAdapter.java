/*
 * Renders the entries of one red envelope message as list rows. BaseQuickAdapter inflates
 * item_red_envelope_grabbed_info for each row, and the view holder caches that row's subviews. The
 * adapter then passes each RewardRecord through convert to bindGrabbedInfo. The envelope message
 * is kept so that names are looked up within the discussion when the envelope was sent in a
 * discussion chat.
 */
package com.selnotro.atwork.modules.wallet.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.model.reward.RewardRecord;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DisplayNameUtils;

import java.util.List;

public class GrabRedEnvelopeInfoAdapter extends BaseQuickAdapter<RewardRecord, GrabRedEnvelopeInfoAdapter.RedEnvelopeGrabbedInfoItemViewHolder> {

    private List<RewardRecord> grabbedInfos;

    /**
     * Read on every bind to decide whether name lookup is scoped to a discussion, so it must be
     * non-null by the time rows bind.
     */
    private RedEnvelopeMessage chat;

    public GrabRedEnvelopeInfoAdapter(RedEnvelopeMessage chat, @Nullable List<RewardRecord> grabbedInfos) {
        super(R.layout.item_red_envelope_grabbed_info, grabbedInfos);
        this.chat = chat;
        this.grabbedInfos = grabbedInfos;
    }

    protected void bindGrabbedInfo(RedEnvelopeGrabbedInfoItemViewHolder holder, RewardRecord rewardRecord) {
        // The request carries the target TextView, so DisplayNameUtils.showName writes the name
        // into the row itself rather than returning it.
        ContactRequest contactRequest = ContactRequest.newRequest()
                .setUserId(rewardRecord.mUserId)
                .setDomainId(rewardRecord.mDomainId)
                .setTextView(holder.nameView);

        // For a discussion chat, chat.to is passed as the discussion id, so the name is resolved
        // within that discussion.
        if (chat.isDiscussionChat()) {
            contactRequest.setDiscussionId(chat.to);
        }

        DisplayNameUtils.showName(contactRequest);
        holder.timeView.setText(DateUtils.formatTime(rewardRecord.createTime, DateUtils.getDateTimePattern(AtworkApplication.appContext)));
        // The formatted amount is followed directly by the currency name, with no separator
        // between them.
        holder.moneyView.setText(RedEnvelopeHelper.formatMoney(rewardRecord.amount) + RedEnvelopeHelper.getCurrencyNameOrDefault());

        AvatarLoader.showUserAvatar(holder.avatarView, rewardRecord.mUserId, rewardRecord.mDomainId, false, true);

        // Both branches set visibility explicitly because holders are recycled, and a crown left
        // visible by an earlier optimum row would otherwise stay shown.
        if(rewardRecord.optimum){
            holder.crownView.setVisibility(View.VISIBLE);
        }else{
            holder.crownView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(RedEnvelopeGrabbedInfoItemViewHolder helper, RewardRecord item) {
        bindGrabbedInfo(helper, item);
    }

    /**
     * Looks up the row's subviews once, when the holder is created, and each id must exist in
     * item_red_envelope_grabbed_info.
     */
    public static class RedEnvelopeGrabbedInfoItemViewHolder extends BaseViewHolder {

        public ImageView avatarView;

        public TextView nameView;

        public TextView timeView;

        public TextView moneyView;

        public TextView crownView;

        public RedEnvelopeGrabbedInfoItemViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            moneyView = itemView.findViewById(R.id.tv_money);
            crownView = itemView.findViewById(R.id.tv_the_crown);
        }
    }

}
