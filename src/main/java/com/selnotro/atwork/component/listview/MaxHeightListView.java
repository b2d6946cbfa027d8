/*
 * A ListView that caps its own measured height at a settable pixel value by rewriting the height
 * spec before the framework measures it.
 */
package com.selnotro.atwork.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MaxHeightListView extends ListView {

    private int maxListViewHeight;


    public int getListViewHeight() {
        return maxListViewHeight;
    }

    public void setMaxListViewHeight(int maxListViewHeight) {
        this.maxListViewHeight = maxListViewHeight;
    }

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = heightMeasureSpec;
        // Any value of zero or more replaces the parent's height spec with AT_MOST that value, so
        // the list wraps its rows but stops there; a negative value keeps the parent's spec
        // untouched.
        if (maxListViewHeight > -1) {
            height = MeasureSpec.makeMeasureSpec(maxListViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, height);
    }


}
