/*
 * Styles a divider line as selected or not by changing both its background color and its height.
 */
package com.selnotro.atwork.utils;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;

public class LineVisibilityUtils {
    public static void setLineSelected(View line, boolean isSelected) {
        if (isSelected) {
            line.setBackgroundColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg));
            // Selected lines are 1 dp high, which on screens of density above 1 is thicker than
            // the single pixel used for the unselected state.
            ViewVisibilityUtils.setHeight(line, DensityUtils.dip2px(AtworkApplication.appContext, 1.0f));
        } else {
            line.setBackgroundColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_text_hint_gray));
            ViewVisibilityUtils.setHeight(line, 1);
        }
    }
}
