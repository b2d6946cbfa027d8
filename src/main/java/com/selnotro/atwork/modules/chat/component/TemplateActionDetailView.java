/*
 * Builds a single full-width text line for a template message's one action. This class sets
 * nothing on the line beyond its look, so callers set its text and listener through the public
 * actionView.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * The one action of a template message: a full-width line under the content ("view details").
 */
public class TemplateActionDetailView extends BaseTemplateActionView {

    public final TextView actionView;

    public TemplateActionDetailView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        actionView = new TextView(context);
        actionView.setTextSize(14);
        actionView.setGravity(Gravity.CENTER_VERTICAL);
        // Ten dp above and below, converted to pixels for the screen density. This is the same
        // padding the multi-button action row uses.
        int padding = DensityUtils.dip2px(context, 10.0F);
        actionView.setPadding(0, padding, 0, padding);
        addView(actionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
