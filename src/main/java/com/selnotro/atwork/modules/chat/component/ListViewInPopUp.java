package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list inside a popup window: it takes the height of all its rows (the popup wraps it), where a
 * plain ListView would show only one row.
 */
public class ListViewInPopUp extends ListView {

    public ListViewInPopUp(Context context) {
        super(context);
    }

    public ListViewInPopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInPopUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
