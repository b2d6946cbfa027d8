package com.selnotro.atwork.component.popview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Text row of WorkplusPopUpView.
 */
public class WorkplusPopViewItemView extends LinearLayout {

    private TextView titleView;

    public WorkplusPopViewItemView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.component_workplus_pop_view_item, this);
        titleView = (TextView) view.findViewById(R.id.workplus_pop_view_item_title);
    }

    /**
     * The id is the caller's key of the row; the row shows only the text.
     */
    public void setItem(int id, String text) {
        titleView.setText(text);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }
}
