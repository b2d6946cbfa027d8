/*
 * Inflates a fixed read-colleague layout into itself and binds no data.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

public class ContactReadColleagueItemView extends LinearLayout {
    private View contentView;

    public ContactReadColleagueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ContactReadColleagueItemView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the layout is inflated with this as the root, contentView refers to this view
        // itself.
        contentView = inflater.inflate(R.layout.item_contact_read_colleauge, this);

    }


}
