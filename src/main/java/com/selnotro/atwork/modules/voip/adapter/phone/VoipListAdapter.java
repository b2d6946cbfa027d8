/*
 * Backs a ListView with a list of strings and shows a check on the entry equal to the current one.
 * A null list is replaced by an empty one, so getCount returns 0 and getView is never asked for a
 * row.
 */
package com.selnotro.atwork.modules.voip.adapter.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways a Tang call can go on, in the switch-voice screen: the network voice and the user's
 * phone numbers; the one in use is checked.
 */
public class VoipListAdapter extends BaseAdapter {

    private final Context mContext;

    private final List<String> mItems;

    /**
     * Compared with each item by equals. When it is null or matches nothing, no row is checked.
     */
    private final String mCurrent;

    public VoipListAdapter(Context context, List<String> items, String current) {
        mContext = context;
        mItems = null == items ? new ArrayList<String>() : items;
        mCurrent = current;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    public String getItemValue(int position) {
        // A bounds-checked form of getItem: out-of-range positions, such as -1 or the size, give
        // null instead of throwing.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tangsdk_voip_list_item, parent, false);
        }
        String item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tv_voip_item)).setText(item);
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_voip_item_checked);
        // INVISIBLE rather than GONE, so the check keeps its space in every row.
        check.setVisibility(item.equals(mCurrent) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
