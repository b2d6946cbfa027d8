package com.selnotro.atwork.utils.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The plain view StatusBarUtil puts under a translucent status bar to colour or darken it; its
 * size and colour are set by StatusBarUtil.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
