/*
 * Dialog body view with a setter for each part. The title and icon are made visible only when set.
 * The two button views are public fields, so callers can set their text and clicks directly.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ImageLoader;

/**
 * Content of SelectDialogFragment: an optional title, the target's icon and name (or a message),
 * and cancel / confirm buttons.
 */
public class SelectDialogItem extends LinearLayout {

    private TextView titleView;

    private ImageView iconView;

    private TextView messageView;

    public TextView leftText;

    public TextView rightText;

    public SelectDialogItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.component_select_dialog, this);
        titleView = (TextView) view.findViewById(R.id.select_dialog_title);
        iconView = (ImageView) view.findViewById(R.id.select_dialog_icon);
        messageView = (TextView) view.findViewById(R.id.select_dialog_message);
        leftText = (TextView) view.findViewById(R.id.select_dialog_left);
        rightText = (TextView) view.findViewById(R.id.select_dialog_right);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Shows the title view on each call, whatever its visibility in the layout.
        titleView.setVisibility(VISIBLE);
    }

    /**
     * The icon is a media id (avatar), loaded round.
     */
    public void setIcon(String mediaId) {
        iconView.setVisibility(VISIBLE);
        // The same default photo is passed for both image slots of the round options.
        ImageLoader.displayFormatted(mediaId, iconView, ImageLoader.circleOptions(R.mipmap.default_photo, R.mipmap.default_photo));
    }

    public void setIconResId(int resId) {
        iconView.setVisibility(VISIBLE);
        // Shows a bundled image instead of loading one; either icon setter makes the icon visible.
        iconView.setImageResource(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void hideLeftButton() {
        // GONE, so the hidden button takes no room in the layout.
        leftText.setVisibility(GONE);
    }
}
