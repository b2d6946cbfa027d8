/*
 * Row view whose setters each change one part of the inflated layout: the name's text and colour,
 * the select image, the image's visibility and the divider. The select mark's image and its
 * visibility are set separately.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * One row of the org (or mail account) switch dialog: a name, a select mark and a divider.
 */
public class OrgSwitchDialogItem extends LinearLayout {

    private TextView nameView;

    private ImageView selectView;

    private View lineView;

    public OrgSwitchDialogItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.component_org_switch_item, this);
        nameView = (TextView) view.findViewById(R.id.org_switch_item_name);
        selectView = (ImageView) view.findViewById(R.id.org_switch_item_select);
        lineView = view.findViewById(R.id.org_switch_item_line);
    }

    public void setOrgName(String name) {
        nameView.setText(name);
    }

    public void setSelectImg(int imageRes) {
        selectView.setImageResource(imageRes);
    }

    public void setSelectVisible(int visibility) {
        selectView.setVisibility(visibility);
    }

    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }

    /**
     * GONE, so the row also loses the divider's height; used for the last row of a list.
     */
    public void hideLine() {
        lineView.setVisibility(GONE);
    }
}
