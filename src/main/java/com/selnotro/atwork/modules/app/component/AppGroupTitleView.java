/*
 * Header row for a group of apps: the constructor inflates item_apps_group_title into this layout
 * and keeps its app_category_name text view, which setTitle fills.
 */
package com.selnotro.atwork.modules.app.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class AppGroupTitleView extends LinearLayout {

    private TextView categoryNameView;

    public AppGroupTitleView(Context context) {
        super(context);
        initView();
    }

    /**
     * With this view as the inflation root, the layout is attached directly, so rootView is this
     * view.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.item_apps_group_title, this);
        categoryNameView = (TextView) rootView.findViewById(R.id.app_category_name);

    }

    public void setTitle(String title) {
        categoryNameView.setText(title);
    }

}
