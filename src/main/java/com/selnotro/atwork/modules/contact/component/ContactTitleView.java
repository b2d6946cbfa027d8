/*
 * Shows a section title line. The attribute constructor only inflates the layout, while the int
 * constructor also sets the text from a string resource, with -1 hiding the title.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class ContactTitleView extends LinearLayout {

    private TextView mTitleView;

    public ContactTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ContactTitleView(Context context, int title) {
        super(context);

        initViews();
        setTitle(title);
    }


    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_title, this);
        mTitleView = (TextView) view.findViewById(R.id.contact_title);
    }



    /**
     * -1 表示不显示标题
     */
    private void setTitle(int title) {
        // Clearing the text and using GONE means the title takes no layout space.
        if (-1 == title) {
            mTitleView.setText("");
            mTitleView.setVisibility(GONE);
        } else {
            // Any other value must be a valid string resource id, or getString throws
            // Resources.NotFoundException.
            mTitleView.setText(getResources().getString(title));
            mTitleView.setVisibility(VISIBLE);
        }
    }
}
