/*
 * Spreads a flat item list over a ViewPager of grids, one AtWorkGridView per page, with a circle
 * indicator when there is more than one page. Each setGridViews call rebuilds every page and the
 * pager adapter; refreshPages only asks the existing adapter to redraw.
 */
package com.selnotro.atwork.component.beeworks;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.AtWorkGridView;
import com.selnotro.atwork.component.viewPager.WrapContentHeightViewPager;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksGroupLayout;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksNaviItem;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksTabInfo;

import java.util.ArrayList;
import java.util.List;

public class BeeWorksGridView extends FrameLayout{

    private static final String TAG = BeeWorksGridView.class.getSimpleName();

    private WrapContentHeightViewPager viewPager;
    private CircleIndicator indicator;

    private List<AtWorkGridView> gridViews;
    private Activity mActivity;
    private BeeWorksPagerAdapter pagerAdapter;

    public BeeWorksGridView(Activity context) {
        super(context);
        initViews(context);

        // Set after initViews, which uses the constructor argument; setGridViews relies on this
        // field.
        this.mActivity = context;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_beeworks_gridview, this);
        viewPager = (WrapContentHeightViewPager) view.findViewById(R.id.grid_view_pager);
        indicator = (CircleIndicator) view.findViewById(R.id.grid_indicator);
    }

    /**
     * pageCount comes from the caller rather than from items. Each page shows a slice of column
     * times row cells: 3 columns by 2 rows gives 6 cells, so page 1 shows items 6 to 11.
     */
    public void setGridViews(List<BeeWorksNaviItem> items, int pageCount, BeeWorksGroupLayout groupLayout, BeeWorksTabInfo tabInfo) {

        gridViews = null;
        gridViews = new ArrayList<>();

        for (int i = 0; i < pageCount; i++) {
            AtWorkGridView gridView = new AtWorkGridView(mActivity, groupLayout.showLine);
            gridView.setSelector(new StateListDrawable());//隐藏 gridview item点击选中效果
            gridView.setNumColumns(groupLayout.column);

            BeeWorksGridAdapter gridAdapter = new BeeWorksGridAdapter(mActivity, items, i, groupLayout.column * groupLayout.row);
            // Set before the adapter is attached so that each cell's notice request carries the
            // tab id.
            gridAdapter.setTabId(tabInfo.id);

            gridView.setAdapter(gridAdapter);
            gridViews.add(gridView);
        }

        pagerAdapter = new BeeWorksPagerAdapter(mActivity, gridViews);
        viewPager.setAdapter(pagerAdapter);

        // A single page gets no indicator binding.
        if (pageCount > 1) {
            indicator.setViewPager(viewPager);
        }

    }

    /**
     * Does nothing until setGridViews has created an adapter.
     */
    public void refreshPages() {
        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

}
