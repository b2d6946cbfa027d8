/*
 * Draws one small round dot per page of an attached ViewPager and colours the current page's dot
 * apart from the rest. setViewPager moves the page-change listener to the new pager and rebuilds
 * the dots, and from then on every page selection recolours them through selectDot. The number of
 * dots is read from the adapter only when setViewPager runs.
 */
package com.selnotro.atwork.component.beeworks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * Row of dots under a ViewPager, one per page, the current page's dot highlighted.
 */
public class CircleIndicator extends LinearLayout {

    private static final int SELECTED_COLOR = Color.parseColor("#FF1E88E5");

    private static final int NORMAL_COLOR = Color.parseColor("#FFBDBDBD");

    private ViewPager mViewPager;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Takes the pager's current adapter: a dot per page, redrawn on each page change.
     */
    public void setViewPager(ViewPager viewPager) {
        if (null != mViewPager) {
            // Detaching from the previous pager stops its page changes from recolouring dots that
            // now belong to another pager.
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        createDots();
    }

    private void createDots() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // A pager without an adapter gets no dots.
        int count = null == adapter ? 0 : adapter.getCount();
        int size = DensityUtils.dip2px(getContext(), 6);
        int margin = DensityUtils.dip2px(getContext(), 4);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // Each dot gets its own drawable, so selectDot can recolour one dot without changing
            // the others.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            // With a 6 dp dot and 4 dp on each side, every dot takes 14 dp of the row.
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(dot, params);
        }
        selectDot(mViewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        // A position with no dot, such as one past the last page, leaves every dot in the normal
        // colour.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
