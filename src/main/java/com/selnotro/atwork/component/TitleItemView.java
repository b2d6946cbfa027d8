/*
 * Inflates a one-label header row into this LinearLayout. Callers set the text with setTitle, then
 * choose a look by pairing one gravity call with one background call. Each of those calls changes
 * only the label's gravity or the row's background, so they can run in any order after
 * construction.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Section title row of the search and contact lists: a left-aligned label on gray, or a centred
 * label on white (the "more" rows).
 */
public class TitleItemView extends LinearLayout {

    public TextView titleText;

    public TitleItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout as this view's child, which is why
        // titleText can be looked up inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.component_title_item, this);
        titleText = (TextView) view.findViewById(R.id.title_item_text);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setCenterLayout() {
        titleText.setGravity(Gravity.CENTER);
    }

    public void setLeftAligned() {
        titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void setWhiteBackground() {
        setBackgroundColor(Color.WHITE);
    }

    public void setGrayBackground() {
        setBackgroundColor(getResources().getColor(R.color.component_title_gray_bg));
    }
}
