/*
 * Feeds a ListView-style list of app groups where each row is either a group title or a group of
 * apps. The view type comes from each AppGroup's type field, and getView creates the matching row
 * view, binds it and applies the current theme. The listeners and the editable flag set on the
 * adapter are handed to each item row when it is bound. Clicking a title row ends edit mode
 * through the app action listener. Item width is computed once from the screen width at
 * construction and shared by all item rows.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.modules.app.component.AppGroupItemView;
import com.selnotro.atwork.modules.app.component.AppGroupTitleView;
import com.selnotro.atwork.modules.app.listener.AppActionListener;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.listener.MailClickListener;
import com.selnotro.theme.view.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class AppGroupAdapter extends BaseAdapter {

    private Activity activity;
    private List<AppGroup> groups;
    private AppActionListener appRemoveListener;
    private MailClickListener mailClickListener;
    private boolean editable;
    /**
     * Computed once in the constructor, so a later change in screen width is not reflected.
     */
    private int itemWidth;

    public AppGroupAdapter(Activity activity) {
        assert activity != null;
        this.activity = activity;
        this.groups = new ArrayList<>();
        itemWidth = computeItemWidth();
    }

    public void setGroups(List<AppGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Two types: 0 for title rows and 1 for item rows. BaseAdapter requires each getItemViewType
     * result to lie in 0 to 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        AppGroup group = getItemAt(position);
        // An out-of-range position falls back to type 1, the item row.
        return null != group ? group.type : 1;
    }

    @Override
    public int getCount() {
        // setGroups stores the caller's list without copying, so changes made to it outside show
        // up here after the next notify.
        return groups.size();
    }

    @Nullable
    public AppGroup getItemAt(final int position) {
        AppGroup group = null;
        if (position >= 0 && position < getCount()) {
            group = groups.get(position);
        }
        return group;
    }

    @Override
    @Nullable
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id -1, so the list cannot tell rows apart by id.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGroup group = getItemAt(position);
        // Only new rows are built here; a recycled convertView already matches the type, because
        // the list recycles by getItemViewType.
        if (null == convertView) {
            int type = getItemViewType(position);
            if (1 == type) {
                convertView = new AppGroupItemView(activity);
            } else if (0 == type) {
                convertView = new AppGroupTitleView(activity);
            }
        }

        // Listeners and the editable flag are re-applied on every bind, so a recycled item row
        // picks up the latest values.
        if (null != group) {
            if (convertView instanceof AppGroupItemView) {
                ((AppGroupItemView) convertView).setAppRemoveListener(appRemoveListener);
                ((AppGroupItemView) convertView).setMailClickListener(mailClickListener);
                ((AppGroupItemView) convertView).bindData(group, editable, itemWidth);
            } else if (convertView instanceof AppGroupTitleView) {
                ((AppGroupTitleView) convertView).setTitle(group.title);
                // A new click handler is made on each bind of a title row, replacing the one set
                // before.
                convertView.setOnClickListener(GroupTitleClickListener.create(this));
            }
        }
        // The cast requires both row view kinds to be ViewGroups.
        ThemeManager.getInstance().applyThemeToViews((ViewGroup) convertView);
        return convertView;
    }

    void onGroupTitleClick(View v) {
        if (null != appRemoveListener) {
            appRemoveListener.setEditMode(false);
        }
    }

    public void setAppRemoveListener(AppActionListener appRemoveListener) {
        this.appRemoveListener = appRemoveListener;
    }

    public void setMailClickListener(MailClickListener mailClickListener) {
        this.mailClickListener = mailClickListener;
    }

    /**
     * Does not notify, so the new value only reaches rows when they are next bound.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private int computeItemWidth() {
        // Example: on a 1080-pixel screen where dip2px(82) gives 246, (1080 - 246*4) / 5 = (1080 -
        // 984) / 5 = 19, using integer division.
        return (ScreenUtils.getScreenWidth(activity) - DensityUtils.dip2px(activity, 82.0F) * 4) / 5;
    }
}
