/*
 * Pages a fixed list of BeeWorksImageView instances: each page object is the view itself, added to
 * the container when instantiated and removed when destroyed, so isViewFromObject is an identity
 * check.
 */
package com.selnotro.atwork.component.beeworks;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BeeWorksImagePagerAdapter extends PagerAdapter {

    private List<BeeWorksImageView> imageViews;

    public BeeWorksImagePagerAdapter(final List<BeeWorksImageView> imageViews) {
        this.imageViews = imageViews;

    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same instance serves its position every time, so it has to be removed by destroyItem
        // before it can be added again.
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
