/*
 * Binds BingModel rows into item_bing_list. setNewData sorts the incoming list with
 * BingListComparator before passing it to the base adapter. convert then fills each reused holder
 * from one BingModel. Sender name, content, time, star, new/@me mark and confirm count are each
 * set on every bind, in every branch. loadMoreShow and loadMoreHide toggle the base class's
 * mLoading flag and redraw the whole list.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingContentType;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the bing list, newest first: sender and avatar, text or voice length, time, star, the
 * unread / @me mark and how many receivers have not confirmed yet. The list given to setNewData is
 * sorted in place, so the caller's list keeps the rows' order.
 */
public class BingListAdapter extends BaseQuickAdapter<BingModel, BingListAdapter.BingItemViewHolder> {

    /**
     * Source of every string and of the relative time text in convert.
     */
    private Context mContext;

    /**
     * Looks up the row's seven views once per inflated row, so convert does no findViewById.
     */
    public static class BingItemViewHolder extends BaseViewHolder {

        private ImageView avatarView;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private ImageView starView;
        private TextView unreadView;
        private TextView confirmView;

        public BingItemViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.iv_avatar);
            titleView = view.findViewById(R.id.tv_title);
            contentView = view.findViewById(R.id.tv_content);
            timeView = view.findViewById(R.id.tv_time);
            starView = view.findViewById(R.id.iv_star);
            unreadView = view.findViewById(R.id.tv_unread);
            confirmView = view.findViewById(R.id.tv_confirm);
        }
    }

    public BingListAdapter(Context context, List<BingModel> bings) {
        // The initial list is handed over as it is; only setNewData sorts.
        super(R.layout.item_bing_list, bings);
        this.mContext = context;
    }

    @Override
    public void setNewData(@Nullable List<BingModel> data) {
        // A null list skips sorting and still reaches the base class.
        if (null != data) {
            Collections.sort(data, BingListComparator.getInstance());
        }
        super.setNewData(data);
    }

    public void loadMoreShow() {
        // mLoading belongs to BaseQuickAdapter; notifyDataSetChanged rebinds all rows, not just
        // the footer.
        mLoading = true;
        notifyDataSetChanged();
    }

    public void loadMoreHide() {
        mLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Newest bing first.
     */
    static int compareBings(BingModel first, BingModel second) {
        // Passing second before first reverses the order compareTimeMillis gives for (first,
        // second).
        return DateUtils.compareTimeMillis(second.mCreateTime, first.mCreateTime);
    }

    @Override
    protected void convert(BingItemViewHolder holder, BingModel bing) {
        AvatarLoader.showUserAvatar(holder.avatarView, bing.mSenderId, bing.mSenderDomainId, true, true);

        ContactRequest request = ContactRequest.newRequest()
                .setTextView(holder.titleView)
                .setUserId(bing.mSenderId)
                .setDomainId(bing.mSenderDomainId)
                .setSourceId(bing.mSourceId)
                .setFormat(mContext.getString(R.string.bing_msg_receive_title));
        // BingManager writes the title text into the view carried by the request, from the
        // sender's user, domain and source ids and the bing_msg_receive_title format.
        BingManager.getInstance().bindSenderView(request);

        if (BingContentType.VOICE == bing.mContentType) {
            // A 12-second voice bing shows the audio3 label in brackets, then 12 and a
            // double-quote mark as the seconds sign.
            holder.contentView.setText("[" + mContext.getString(R.string.audio3) + "] " + bing.mVoiceDuration + "\"");
        } else {
            holder.contentView.setText(bing.mContent);
        }

        holder.timeView.setText(TimeUtils.getDetailedRelativeTime(mContext, bing.mCreateTime));
        // GONE rather than INVISIBLE, so unstarred rows leave no gap.
        holder.starView.setVisibility(bing.mStick ? View.VISIBLE : View.GONE);

        // @me outranks plain unread replies; a bing I have not confirmed counts as new too
        if (bing.mAtMe) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(R.string.bing_list_at_me);
        } else if (bing.hasUnread() || BingModel.ConfirmState.NOT_CONFIRMED == bing.getConfirmState(mContext)) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(R.string.bing_list_new);
        } else {
            // Must be reset explicitly, because holders are reused; otherwise a recycled row would
            // keep the previous bing's mark.
            holder.unreadView.setVisibility(View.GONE);
        }

        if (bing.isAllConfirmed()) {
            holder.confirmView.setText(R.string.bing_all_confirm);
        } else {
            // With 3 receivers left, the bing_not_confirm_sum format is filled with 3.
            holder.confirmView.setText(mContext.getString(R.string.bing_not_confirm_sum, bing.getUnconfirmedCount()));
        }
    }
}
