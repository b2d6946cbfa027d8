/*
 * Shows ShowListItem entries in rows inflated from item_contact_common_list, with avatar and title
 * filled by ContactAvatarHelper. A BingSelectMode fixed at construction decides whether each row
 * also shows a selected or unselected icon. A tap on a row goes through ContactClickListener to
 * onItemClick, which passes only the row position to the SelectItemListener. The adapter never
 * changes selection itself, so the icon changes only after the item's isSelect value changes and
 * the row is bound again.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.bing.model.BingSelectMode;
import com.selnotro.atwork.modules.contact.util.ContactAvatarHelper;

import java.util.List;

public class BingSelectListAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Stored by reference; each item's isSelect is read again on every bind.
     */
    private List<ShowListItem> items;

    /**
     * Only SELECT shows the selection icon; every other mode hides it.
     */
    private BingSelectMode selectMode;

    /**
     * Called from onItemClick without a null check, so it must be set before rows can be tapped.
     */
    private SelectItemListener selectListener;


    public BingSelectListAdapter(Context context, List<ShowListItem> items, BingSelectMode selectMode) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.items = items;
        this.selectMode = selectMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_contact_common_list, parent, false);
        SelectItemViewHolder holder = new SelectItemViewHolder(view);

        // The whole row view is the click target. The listener keeps the holder and reads the
        // position only when clicked, so recycling cannot leave it pointing at an old position.
        view.setOnClickListener(ContactClickListener.create(this, holder));
        return holder;
    }

    void onItemClick(SelectItemViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // NO_POSITION means the row is being removed or its data change is still pending layout,
        // so the click is dropped rather than sending -1.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        selectListener.onPositionClick(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectItemViewHolder itemViewHolder = (SelectItemViewHolder)holder;
        // tv_info is hidden on every bind, so rows from this adapter never show it.
        itemViewHolder.infoText.setVisibility(View.GONE);

        ShowListItem showItem = items.get(position);
        ContactAvatarHelper.showItemAvatar(itemViewHolder.avatarView, itemViewHolder.titleView, showItem, false, true);
        if (BingSelectMode.SELECT == selectMode) {
            itemViewHolder.selectView.setVisibility(View.VISIBLE);
            // In SELECT mode an item whose isSelect is true shows icon_selected; any other item
            // shows icon_seclect_no_circular.
            if (showItem.isSelect()) {
                itemViewHolder.selectView.setImageResource(R.mipmap.icon_selected);
            } else {
                itemViewHolder.selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        } else {
            // Hidden explicitly on each bind instead of relying on the layout's default
            // visibility.
            itemViewHolder.selectView.setVisibility(View.GONE);
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }


    static class SelectItemViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootLayout;
        public ImageView avatarView;
        public TextView titleView;
        public TextView infoText;
        public ImageView selectView;

        public SelectItemViewHolder(final View view) {
            super(view);

            rootLayout = view.findViewById(R.id.rl_root);
            avatarView = view.findViewById(R.id.iv_avatar);
            titleView = view.findViewById(R.id.tv_title);
            infoText = view.findViewById(R.id.tv_info);
            selectView = view.findViewById(R.id.iv_select);

        }
    }

    public void setSelectListener(SelectItemListener listener) {
        this.selectListener = listener;
    }

    /**
     * Receives only the adapter position, so the receiver must look it up in the same list this
     * adapter shows.
     */
    public interface SelectItemListener {
        void onPositionClick(int position);
    }
}
