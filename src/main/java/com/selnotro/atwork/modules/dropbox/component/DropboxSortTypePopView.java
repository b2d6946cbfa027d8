/*
 * Sort-type panel whose whole content comes from its layout resource; it holds no state and has no
 * behaviour of its own. All three constructors inflate the same layout, so it looks the same
 * whether built in code or from XML.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;

public class DropboxSortTypePopView extends RelativeLayout{

    public DropboxSortTypePopView(Context context) {
        super(context);
        initView(context);
    }

    public DropboxSortTypePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DropboxSortTypePopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the children directly to the panel.
        inflater.inflate(R.layout.item_sort_type_pop_view, this);
    }

}
