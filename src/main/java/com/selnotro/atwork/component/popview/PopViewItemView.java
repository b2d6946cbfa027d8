package com.selnotro.atwork.component.popview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ImageLoader;

/**
 * Row of PopUpView: an optional icon, the title and a divider below.
 */
public class PopViewItemView extends LinearLayout {

    private ImageView iconView;

    private TextView titleView;

    public View divider;

    public PopViewItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.component_pop_view_item, this);
        iconView = (ImageView) view.findViewById(R.id.pop_view_item_icon);
        titleView = (TextView) view.findViewById(R.id.pop_view_item_title);
        divider = view.findViewById(R.id.pop_view_item_divider);
    }

    /**
     * The id is the caller's key of the row; the row shows only the text.
     */
    public void setItem(int id, String text) {
        titleView.setText(text);
        iconView.setVisibility(GONE);
    }

    /**
     * The icon is an http URL or a media id; an empty one shows no icon.
     */
    public void setItem(int id, String iconUrl, String text) {
        setItem(id, text);
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        iconView.setVisibility(VISIBLE);
        if (iconUrl.startsWith("http")) {
            ImageLoader.displayImage(iconUrl, iconView, ImageLoader.defaultOptions());
        } else {
            ImageLoader.displayFormatted(iconUrl, iconView, ImageLoader.defaultOptions());
        }
    }

    public String getTitle() {
        return titleView.getText().toString();
    }
}
