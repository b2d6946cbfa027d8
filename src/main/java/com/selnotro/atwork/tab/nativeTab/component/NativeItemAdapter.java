/*
 * Adapts a group's values list to list rows, one row per value. Each row is a ListNativeItemView,
 * reused when the list offers a recycled view.
 */
package com.selnotro.atwork.tab.nativeTab.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.beeworks.BeeWorksGroupLayout;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksGroupValue;

class NativeItemAdapter extends BaseAdapter {
    private BeeWorksGroupLayout tabGroup;
    private String groupId;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public NativeItemAdapter(String groupId, Context context, BeeWorksGroupLayout tabGroup) {
        this.tabGroup = tabGroup;
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    public int getCount() {
        // The count is read live from tabGroup.values, so an empty list shows no rows.
        return tabGroup.values.size();
    }

    public BeeWorksGroupValue getItemAt(int idx) {
        return tabGroup.values.get(idx);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeeWorksGroupValue item = getItemAt(position);
        // A new row is built only when there is no recycled view; the cast below assumes recycled
        // views come from this adapter.
        if(convertView == null){
            convertView = new ListNativeItemView(context);
        }
        ListNativeItemView nativeItemView = (ListNativeItemView)convertView;
        // Rebinds every time, since a recycled row still holds the previous item, title and icon.
        nativeItemView.bind(groupId,item, nativeItemView.noticeView);
        return convertView;
    }

}
