package com.selnotro.atwork.component;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Title-bar entry icon (the bing entry of the chat and contact title bars).
 */
public class UnreadImageView extends ImageView {

    public UnreadImageView(Context context) {
        super(context);
    }

    public UnreadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(@DrawableRes int iconRes) {
        setScaleType(ScaleType.CENTER);
        setImageResource(iconRes);
    }
}
