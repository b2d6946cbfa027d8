/*
 * Grid cell for one file type, made of an icon and a name. The owner sets them through setTypeIcon
 * and setTypeName after construction.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class SortedFileTypeItem extends LinearLayout {
    private ImageView typeIcon;
    private TextView typeName;

    /**
     * Kept so initView can get the inflater from the same context the view was built with.
     */
    private Context mContext;
    public SortedFileTypeItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mLayout = inflater.inflate(R.layout.item_file_type, this);
        typeIcon = ((ImageView) mLayout.findViewById(R.id.type_icon));
        typeName = ((TextView) mLayout.findViewById(R.id.type_name));
    }

    public void setTypeName(String typeText) {
        typeName.setText(typeText);
    }
    /**
     * Takes a drawable resource id.
     */
    public void setTypeIcon(int resId) {
        typeIcon.setImageResource(resId);
    }
}
