/*
 * Adapts a list of service-menu entries to a popup list. refreshData swaps in the menus and a
 * position value, and getView binds each entry to a text row together with the fixed item width
 * and that position.
 */
package com.selnotro.atwork.component.popview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.component.popview.PopTextViewItemView;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-menus of a service account's bottom menu, one text row each, all as wide as the popup.
 */
public class PopupListAdapter extends BaseAdapter {

    private Context mContext;

    private int mItemWidth;

    /**
     * -1 centres the text in its row; otherwise rows get the narrow side padding.
     */
    private int mPosition = -1;

    private List<ServiceApp.ServiceMenu> mMenus = new ArrayList<>();

    public PopupListAdapter(Context context, int itemWidth) {
        mContext = context;
        mItemWidth = itemWidth;
    }

    public void refreshData(List<ServiceApp.ServiceMenu> menus, int position) {
        // A null list becomes an empty one, so getCount never sees null. A non-null list is kept
        // as passed, so later changes to it reach the adapter.
        mMenus = null == menus ? new ArrayList<ServiceApp.ServiceMenu>() : menus;
        mPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopTextViewItemView itemView;
        // Only a recycled view of this row type is reused; anything else gets a fresh row.
        if (convertView instanceof PopTextViewItemView) {
            itemView = (PopTextViewItemView) convertView;
        } else {
            itemView = new PopTextViewItemView(mContext);
        }
        itemView.bind(mMenus.get(position), mItemWidth, mPosition);
        return itemView;
    }
}
