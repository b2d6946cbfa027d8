/*
 * Shows one AppGroup's apps in a grid and passes the grid's touches and each tile's listeners
 * through to the host. bindData stores the group and the edit flag, then tells the inner adapter
 * to rebuild. The adapter reads mGroup and mEditable live rather than keeping copies. So each
 * later getView binds a fresh or reused AppItemView with the current group, app, edit flag and the
 * two listeners set beforehand.
 */
package com.selnotro.atwork.modules.app.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selnotro.atwork.component.WhiteClickGridView;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.app.listener.AppActionListener;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.listener.MailClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of one category as a grid of AppItemView tiles, four a row. A touch on the grid's empty
 * space ends edit mode.
 */
public class AppGroupItemView extends LinearLayout {

    private static final int COLUMNS = 4;

    private final Activity mActivity;
    private final WhiteClickGridView mGridView;
    private final AppsAdapter mAdapter = new AppsAdapter();

    private AppActionListener mAppRemoveListener;
    private MailClickListener mMailClickListener;
    private AppGroup mGroup;
    private boolean mEditable;

    public AppGroupItemView(Activity activity) {
        super(activity);
        mActivity = activity;
        setOrientation(VERTICAL);
        // The anonymous subclass replaces only the height spec, so the width the parent gives
        // still decides the column widths.
        mGridView = new WhiteClickGridView(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Inside a list row the grid shows all its tiles instead of scrolling.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        mGridView.setNumColumns(COLUMNS);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setOnTouchInvalidPositionListener(AppGroupItemClickBridge.create(this));
        // The adapter has no list of its own; it reads mGroup on each call, so bindData needs only
        // notifyDataSetChanged.
        mGridView.setAdapter(mAdapter);
        addView(mGridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAppRemoveListener(AppActionListener listener) {
        mAppRemoveListener = listener;
    }

    public void setMailClickListener(MailClickListener listener) {
        mMailClickListener = listener;
    }

    /**
     * itemWidth is the gap between the tiles of a row.
     */
    public void bindData(AppGroup group, boolean editable, int itemWidth) {
        mGroup = group;
        mEditable = editable;
        // A negative value is clamped to 0, so -5 gives no gap. The same value is used as side
        // padding, so the outer edges match the inner gaps.
        int spacing = Math.max(0, itemWidth);
        mGridView.setHorizontalSpacing(spacing);
        mGridView.setPadding(spacing, 0, spacing, 0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A touch between tiles: edit mode ends (the touch is used up only then).
     */
    boolean handleInvalidPositionTouch(int motionAction) {
        // motionAction is not read, so any action type ends edit mode. mEditable itself stays as
        // it is until the next bindData.
        if (mEditable && null != mAppRemoveListener) {
            mAppRemoveListener.setEditMode(false);
            return true;
        }
        return false;
    }

    private class AppsAdapter extends BaseAdapter {

        private List<App> apps() {
            // Null group or null apps reads as an empty list, giving a count of 0. The group's
            // list is not copied, so changes to it show on the next refresh.
            return null == mGroup || null == mGroup.apps ? new ArrayList<App>() : mGroup.apps;
        }

        @Override
        public int getCount() {
            return apps().size();
        }

        @Override
        public Object getItem(int position) {
            return apps().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused view is rebound in full, listeners included, so a view that once showed
            // another app keeps nothing of it.
            AppItemView itemView = convertView instanceof AppItemView ? (AppItemView) convertView : new AppItemView(mActivity);
            itemView.setAppRemoveListener(mAppRemoveListener);
            itemView.setOnK9MailClickListener(mMailClickListener);
            itemView.bind(mGroup, apps().get(position), mEditable);
            return itemView;
        }
    }
}
