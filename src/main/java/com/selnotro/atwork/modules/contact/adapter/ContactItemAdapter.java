/*
 * Backs a list of contacts with one row per ShowListItem, inflating item_contact_failed rows and
 * caching their child views in a ViewHolder stored as the row's tag. getView loads the avatar
 * through AvatarLoader from the item's id and domain id, sets the name from its title, and sets
 * the mobile number from a User's mPhone or an Employee's mobile field. The list passed to the
 * constructor is held by reference, so changes to it appear only after the caller notifies the
 * adapter.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.ArrayList;

public class ContactItemAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ShowListItem> items;

    public ContactItemAdapter(Context context, ArrayList<ShowListItem> lists) {
        this.mContext = context;
        this.items = lists;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of -1, so the adapter offers no distinct per-row ids.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so inflation and the
        // findViewById lookups happen only for newly created rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_contact_failed, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShowListItem item = items.get(position);
        AvatarLoader.showUserAvatar(holder.avatarView, item.getId(), item.getDomainId(), false, true);

        holder.nameView.setText(item.getTitle());
        if (item instanceof User) {
            holder.mobileView.setText(((User)item).mPhone);
        } else if (item instanceof Employee) {
            holder.mobileView.setText(((Employee)item).mobile);
        }
        return convertView;
    }

    /**
     * Holds the avatar, name and mobile views, found once per inflated row, so rebinding a
     * recycled row does not repeat the view lookups.
     */
    public static class ViewHolder {

        public final View rootView;
        public final ImageView avatarView;
        public final TextView nameView;
        public final TextView mobileView;

        public ViewHolder(View rootView) {
            this.avatarView = rootView.findViewById(R.id.iv_avatar);
            this.nameView = rootView.findViewById(R.id.tv_name);
            this.mobileView = rootView.findViewById(R.id.tv_mobile);

            this.rootView = rootView;
        }

    }
}
