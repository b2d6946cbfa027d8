/*
 * Row view that inflates a single text layout into itself; setItem puts one choice's text into it.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * One text row of SelectDialogList.
 */
public class SelectDialogListItem extends LinearLayout {

    private TextView textView;

    public SelectDialogListItem(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.component_select_dialog_list_item, this);
        textView = (TextView) view.findViewById(R.id.select_dialog_list_item_text);
    }

    /**
     * Replaces the row's text, so the same row view can show another choice.
     */
    public void setItem(String text) {
        textView.setText(text);
    }
}
