/*
 * Serves a fixed list of grid views as ViewPager pages, and each page's key object is the grid
 * itself. A grid is added to the container when the pager asks for its page and removed when the
 * pager drops it, while the list keeps the same grid for its next use. notifyDataSetChanged
 * refreshes every grid's items before the pager re-reads the page count.
 */
package com.selnotro.atwork.component.beeworks;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.component.AtWorkGridView;

import java.util.List;

/**
 * Pages of BeeWorksGridView, one grid each (built for the given activity). A refresh rebinds
 * every grid's items.
 */
public class BeeWorksPagerAdapter extends PagerAdapter {

    private List<AtWorkGridView> mGridViews;

    public BeeWorksPagerAdapter(Activity activity, List<AtWorkGridView> gridViews) {
        mGridViews = gridViews;
    }

    @Override
    public int getCount() {
        return mGridViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the grid view itself as the
        // page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AtWorkGridView gridView = mGridViews.get(position);
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        for (AtWorkGridView gridView : mGridViews) {
            if (gridView.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
        super.notifyDataSetChanged();
    }
}
