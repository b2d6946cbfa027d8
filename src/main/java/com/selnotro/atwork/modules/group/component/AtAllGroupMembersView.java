/*
 * Shows a single label reading "@" followed by the localized at-all-group string. All three
 * constructors call initView, so the view is built the same way whether it is created in code or
 * inflated from XML, with or without a style attribute.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class AtAllGroupMembersView extends LinearLayout {

    private static final String TAG = AtAllGroupMembersView.class.getSimpleName();

    public AtAllGroupMembersView(Context context) {
        super(context);

        initView(context);
    }

    public AtAllGroupMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public AtAllGroupMembersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because this view is passed as the root, the layout's views are attached directly under
        // this LinearLayout, and mainView is this view itself.
        View mainView = inflater.inflate(R.layout.component_at_all_members, this);

        final TextView atAllTextView = mainView.findViewById(R.id.at_all_group_members_text);
        // The "@" prefix is added here in code rather than stored in the string resource, so it is
        // the same in every locale; for example, a resource value of All gives "@All".
        atAllTextView.setText(new StringBuffer().append("@").append(context.getString(R.string.at_all_group)));
    }
}
