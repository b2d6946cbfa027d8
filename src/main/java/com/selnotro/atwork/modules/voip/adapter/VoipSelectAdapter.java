/*
 * Lists the selected call members followed by trailing action cells whose presence depends on
 * mMode. Mode 0 adds an add cell and a remove cell, 1 only the remove cell, 2 only the add cell,
 * and any other mode shows no rows. Member rows occupy positions 0 to size-1. Tapping the remove
 * cell flips editMode and rebinds. While editMode is on, member rows show a remove badge except
 * for the logged-in user, and row or badge clicks reach SelectListener.onItemSelected. The add
 * cell calls onAddRequested.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.util.ContactAvatarHelper;

import java.util.List;

public class VoipSelectAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Held by reference. The add cell's remaining count is computed from its size at bind time.
     */
    private List<? extends ShowListItem> items;

    private SelectListener listener;

    private int mMode = 0;

    /**
     * Does not refresh the list, so callers must notify the adapter for the new mode's rows to
     * appear.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Public and read at bind time, so a change from outside takes effect only after a rebind.
     */
    public boolean editMode;

    public VoipSelectAdapter(Context context, List<? extends ShowListItem> items, SelectListener listener) {
        editMode = false;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // For example, 3 items give 5 rows in mode 0 and 4 rows in modes 1 and 2.
        if(0 == mMode) {
            return items.size() + 2;

        } else if(1 == mMode || 2 == mMode) {
            return items.size() + 1;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // The add and remove cells share one layout. Only the click listener differs here; the
        // icon and label are set when binding.
        if(0 == viewType) {
            View addView = mInflater.inflate(R.layout.item_voip_select_add_or_remove, parent, false);
            VoipSelectAdapter.AddRemoveViewHolder addViewHolder = new AddRemoveViewHolder(addView);
            addViewHolder.addButton.setOnClickListener(AddClickListener.create(this));
            return addViewHolder;

        } else if(1 == viewType) {
            View removeView = mInflater.inflate(R.layout.item_voip_select_add_or_remove, parent, false);
            VoipSelectAdapter.AddRemoveViewHolder removeViewHolder =  new AddRemoveViewHolder(removeView);
            removeViewHolder.addButton.setOnClickListener(RemoveModeClickListener.create(this));
            return removeViewHolder;

        } else {
            View childView = mInflater.inflate(R.layout.item_voip_select_child, parent, false);
            // Member rows get bridges that route row and badge clicks back to this adapter.
            return new SelectChildViewHolder(childView, RowClickBridge.create(this), RemoveClickBridge.create(this));
        }
    }

    void onAddClicked(View view) {
        listener.onAddRequested();
    }

    void onRemoveModeToggled(View view) {
        // notifyDataSetChanged rebinds every row, so each badge matches the new mode.
        editMode = !editMode;
        notifyDataSetChanged();
    }

    void onSelectItem(int pos) {
        // Outside edit mode, row taps do nothing.
        if (editMode) {
            listener.onItemSelected(pos);
        }
    }

    void onRemoveItem(int pos) {
        // The remove badge reports through the same onItemSelected callback as a row tap, and only
        // in edit mode.
        if (editMode) {
            listener.onItemSelected(pos);
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        int type = getItemViewType(i);

        if(0 == type) {
            VoipSelectAdapter.AddRemoveViewHolder addVh = (VoipSelectAdapter.AddRemoveViewHolder)viewHolder;
            addVh.addButton.setImageResource(R.mipmap.icon_voip_select_add);

            // Remaining slots are the configured maximum minus the current members, so with 3
            // members the label shows the maximum less 3.
            int leftNum = AppConfig.VOIP_MEMBER_COUNT_MAX - items.size();
            addVh.labelView.setText(mContext.getString(R.string.label_voip_can_add_count_left, leftNum));

        } else if(1 == type) {

            VoipSelectAdapter.AddRemoveViewHolder removeVh = (VoipSelectAdapter.AddRemoveViewHolder)viewHolder;
            removeVh.addButton.setImageResource(R.mipmap.icon_voip_select_remove);
            removeVh.labelView.setText(R.string.label_remove);

        } else {
            // Member positions start at 0, so i indexes items directly.
            ShowListItem showListItem = items.get(i);
            SelectChildViewHolder childHolder = (SelectChildViewHolder)viewHolder;

            ContactAvatarHelper.showItemAvatar(childHolder.avatarView, childHolder.nameView, showListItem, false, true);
            // Runs after showItemAvatar, which receives the same name view, so this text replaces
            // whatever name that call set.
            if (User.isLoginUser(mContext, showListItem.getId())) {
                childHolder.nameView.setText(R.string.item_about_me);
            }

            // The badge is hidden outside edit mode and always for the logged-in user. Visibility
            // is set both ways because holders are recycled.
            if(!editMode || User.isLoginUser(mContext, showListItem.getId())) {
               childHolder.removeView.setVisibility(View.GONE);
            } else {
                childHolder.removeView.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public int getItemViewType(int position) {

        // In mode 0 with 3 items the count is 5, so position 3 is add (0), position 4 is remove
        // (1), and positions 0 to 2 are members (2).
        if(0 == mMode) {
            if(getItemCount() - 2 == position) {
                return 0;

            } else if(getItemCount() - 1 == position) {
                return 1;
            }

        } else if(1 == mMode) {

            if(getItemCount() - 1 == position) {
                return 1;
            }

        } else if(2 == mMode ) {

            if(getItemCount() - 1 == position) {
                return 0;
            }

        }

        return 2;
    }

    /**
     * Shared holder for the add and remove cells; addButton carries both icons.
     */
    static class AddRemoveViewHolder extends RecyclerView.ViewHolder{

        public ImageView addButton;
        public TextView labelView;

        public AddRemoveViewHolder(View view) {
            super(view);
            addButton = (ImageView)view.findViewById(R.id.iv_add_or_remove);
            labelView = (TextView)view.findViewById(R.id.tv_label);
        }
    }

    static class SelectChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView avatarView;
        public TextView nameView;
        public View removeView;

        public RowClickListener rowListener;
        public RemoveClickListener removeListener;

        public SelectChildViewHolder(View view, RowClickListener rowListener, RemoveClickListener removeListener) {
            super(view);
            avatarView = (ImageView)view.findViewById(R.id.iv_avatar);
            nameView = (TextView)view.findViewById(R.id.tv_name);
            removeView = view.findViewById(R.id.fl_user_remove);
            view.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            removeView.setOnClickListener(this);
            this.rowListener = rowListener;
            this.removeListener = removeListener;
        }

        @Override
        public void onClick(View view) {
            java.util.List<java.lang.Object> args = new java.util.ArrayList<java.lang.Object>();
            args.add(view);
            com.ixnodor.agent.app.mobile.events.MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/voip/adapter/VoipSelectRecycleAdapter$VoipSelectViewHolder", "onClick", "onClick(Landroid/view/View;)V");
            // Ignores clicks on a holder that has no current position, for example one being
            // removed.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Avatar and root clicks count as row clicks and the badge as a remove click; any
            // other id is ignored.
            switch (view.getId()) {
                case R.id.iv_avatar:
                case R.id.rl_root:
                    if(null != rowListener) {
                        rowListener.onRowClicked(getAdapterPosition());
                    }
                    break;

                case R.id.fl_user_remove:
                    if(null != removeListener) {
                        removeListener.onRemoveClicked(getAdapterPosition());
                    }
                    break;
            }
        }

        public interface RowClickListener {
            void onRowClicked(int position);
        }

        public interface RemoveClickListener {
            void onRemoveClicked(int position);
        }
    }

    /**
     * onItemSelected receives adapter positions, which match item indexes for member rows.
     */
    public interface SelectListener {
        void onAddRequested();

        void onItemSelected(int position);
    }
}
