/*
 * Builds a settings row by inflating one layout into this RelativeLayout and keeping its icon,
 * name, switch and divider views. Callers then set the name and icon, toggle the switch and the
 * line, and reach the name text and the switch through getters.
 */
package com.selnotro.atwork.modules.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;

/**
 * A plain settings row: an optional icon, a name, an optional switch and a divider line.
 */
public class CommonItemView extends RelativeLayout {

    private ImageView commonImage;

    private TextView commonNameText;

    private WorkplusSwitchCompat switchButton;

    private View lineView;

    public CommonItemView(Context context) {
        super(context);
        initViews(context);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors run this, so each instance looks up its child views once; inflating with
     * this as root attaches the layout's views directly to this view.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_common, this);
        commonImage = (ImageView) view.findViewById(R.id.iv_common_image);
        commonNameText = (TextView) view.findViewById(R.id.tv_common_name);
        switchButton = (WorkplusSwitchCompat) view.findViewById(R.id.sw_common_switch);
        lineView = view.findViewById(R.id.v_common_line);
    }

    public void setCommonName(String name) {
        commonNameText.setText(name);
    }

    public void setCommonImage(int resId) {
        // Setting an image also makes the icon visible, so a row where this is never called keeps
        // whatever visibility the layout gives the icon.
        commonImage.setImageResource(resId);
        commonImage.setVisibility(VISIBLE);
    }

    public TextView getCommonNameTv() {
        return commonNameText;
    }

    public void showSwitchButton(boolean show) {
        switchButton.setVisibility(show ? VISIBLE : GONE);
    }

    public WorkplusSwitchCompat getSwitchBtn() {
        return switchButton;
    }

    public void setLineVisible(boolean visible) {
        lineView.setVisibility(visible ? VISIBLE : GONE);
    }
}
