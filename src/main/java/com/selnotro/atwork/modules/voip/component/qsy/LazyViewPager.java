package com.selnotro.atwork.modules.voip.component.qsy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the group video pages. It keeps no page ready beyond the one next to the shown
 * page, so only the videos near the screen are drawn.
 */
public class LazyViewPager extends ViewPager {

    /**
     * Hears the pages move: the call screen keeps its page dots in step.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private OnPageChangeListener mListener;

    public LazyViewPager(Context context) {
        super(context);
        setOffscreenPageLimit(1);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(1);
    }

    /**
     * Replaces the one listener (null removes it).
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        if (null != mListener) {
            removeOnPageChangeListener(mListener);
        }
        mListener = listener;
        if (null != listener) {
            addOnPageChangeListener(listener);
        }
    }
}
