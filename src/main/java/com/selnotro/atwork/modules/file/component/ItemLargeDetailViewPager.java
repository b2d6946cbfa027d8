/*
 * Installs one internal ViewPager listener at construction. That listener forwards scroll and
 * scroll-state events unchanged to the single listener set by setOnPageChangeListener. It turns
 * onPageSelected into onPageChanged with the previous page. Events that come before a listener is
 * set are dropped, but lastPosition is still tracked.
 */
package com.selnotro.atwork.modules.file.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the media viewer: a ViewPager whose page listener is also told which page was
 * current before (onPageChanged(current, last)).
 */
public class ItemLargeDetailViewPager extends ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageChanged(int current, int lastPosition);

        void onPageScrollStateChanged(int state);
    }

    private OnPageChangeListener listener;
    /**
     * Starts at 0, so the first selection reports page 0 as the previous one; e.g. a jump to page
     * 3 gives onPageChanged(3, 0).
     */
    private int lastPosition;

    public ItemLargeDetailViewPager(Context context) {
        super(context);
        init();
    }

    public ItemLargeDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (null != listener) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Read before it is overwritten so the listener gets the old page; swapping the
                // next two lines would pass the new page twice.
                int last = lastPosition;
                lastPosition = position;
                if (null != listener) {
                    listener.onPageChanged(position, last);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (null != listener) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null silences the callbacks.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }
}
