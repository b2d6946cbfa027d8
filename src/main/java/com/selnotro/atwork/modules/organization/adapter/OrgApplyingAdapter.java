/*
 * Backs a ListView with a list of SortableEntry items owned by the caller, drawing each as an
 * ApplyingItemView and reapplying the theme every time a row is bound. The list is held by
 * reference, so the owner changes it in place and then calls notifyDataSetChanged.
 */
package com.selnotro.atwork.modules.organization.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.theme.view.ThemeManager;
import com.selnotro.atwork.modules.organization.component.ApplyingItemView;

import java.util.List;

public class OrgApplyingAdapter extends BaseAdapter {

    /**
     * Shared with the owner, not copied; getCount and getView read it live.
     */
    public List<com.selnotro.atwork.manager.model.SortableEntry> applyingList;
    public Context mContext;

    public OrgApplyingAdapter(Context context, List<com.selnotro.atwork.manager.model.SortableEntry> applyingList) {
        this.mContext = context;
        this.applyingList = applyingList;
    }

    @Override
    public int getCount() {
        return applyingList.size();
    }

    @Override
    public Object getItem(int position) {
        return getApplying(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so click handlers must rely on position.
        return 0;
    }

    public com.selnotro.atwork.manager.model.SortableEntry getApplying(int position) {
        return applyingList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        com.selnotro.atwork.manager.model.SortableEntry applying = getApplying(position);


        // Recycled rows are reused, and the cast below expects each of them to be an
        // ApplyingItemView made here.
        if(null == convertView) {
            convertView = new ApplyingItemView(mContext);

        }

        ApplyingItemView appliyingView = (ApplyingItemView) convertView;
        appliyingView.refreshView(applying);
        // Applied on every bind after refreshView, including recycled rows.
        ThemeManager.getInstance().applyThemeToViews((ViewGroup) convertView);

        return convertView;
    }
}
