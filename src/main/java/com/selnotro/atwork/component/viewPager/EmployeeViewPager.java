package com.selnotro.atwork.component.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager of a person's employee cards (one per organization). Each page is tagged TAG + position;
 * the pager takes the height of the page handed to setFirstChild (the one shown), so cards of
 * different lengths don't leave a gap or get cut.
 */
public class EmployeeViewPager extends ViewPager {

    public static final String TAG = "EmployeeViewPager";

    private View mFirstChild;

    public EmployeeViewPager(Context context) {
        super(context);
    }

    public EmployeeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null page (not laid out yet) keeps the last height.
     */
    public void setFirstChild(View firstChild) {
        if (null == firstChild) {
            return;
        }
        mFirstChild = firstChild;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null != mFirstChild && MeasureSpec.EXACTLY != MeasureSpec.getMode(heightMeasureSpec)) {
            mFirstChild.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mFirstChild.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
