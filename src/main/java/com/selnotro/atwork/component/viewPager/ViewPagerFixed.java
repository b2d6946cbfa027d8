package com.selnotro.atwork.component.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selnotro.atwork.infrastructure.utils.LogUtil;

/**
 * ViewPager for zoomable pages: a multi-touch gesture that a page ends can leave the pager with a
 * pointer index it no longer has, and ViewPager then throws IllegalArgumentException. Such events
 * are dropped instead.
 */
public class ViewPagerFixed extends ViewPager {

    private static final String TAG = ViewPagerFixed.class.getSimpleName();

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "touch dropped: " + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "intercept dropped: " + e.getMessage());
        }
        return false;
    }
}
