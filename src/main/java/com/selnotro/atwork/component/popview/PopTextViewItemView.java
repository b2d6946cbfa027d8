/*
 * A one-line text row inflated from a layout; bind fills it with a service menu's name at a
 * caller-given fixed width.
 */
package com.selnotro.atwork.component.popview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;

public class PopTextViewItemView extends LinearLayout {

    private TextView textView;

    public PopTextViewItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.component_text_item, this);
        textView = (TextView)convertView.findViewById(R.id.list_view_item_text);
    }

    public void bind(ServiceApp.ServiceMenu serviceMenu, int maxLenTextView, int position) {
        textView.setText(serviceMenu.name);
        // Sets the width on the existing layout params, so the TextView must already have params
        // from the inflated layout.
        textView.getLayoutParams().width = maxLenTextView;
        // Position -1 only centres the text; any other position also gets 8 pixels of left and
        // right padding, and keeps the layout's top and bottom padding.
        if (-1 == position) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

            // 留出点间距
            int padding = 8;
            textView.setPadding(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
        }
    }
}
