/*
 * Inflates the row layout into this view once in the constructor and keeps its four child views.
 * refreshView then fills them from one entry, so a reused row can be filled again by calling it
 * with another entry. An OrgApplyingItem brings its own logo and unread count; any other
 * SortableEntry passes its orgId as the image source and shows no badge.
 */
package com.selnotro.atwork.modules.organization.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.model.OrgApplyingItem;
import com.selnotro.atwork.manager.model.SortableEntry;
import com.selnotro.atwork.utils.ImageLoader;

/**
 * One row of the applications list: the organization's logo and name, the application and the
 * number of unread application messages of that organization.
 */
public class ApplyingItemView extends LinearLayout {

    private ImageView logoView;
    private TextView nameView;
    private TextView contentView;
    private TextView unreadView;

    public ApplyingItemView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_org_applying, this);
        logoView = view.findViewById(R.id.org_applying_logo);
        nameView = view.findViewById(R.id.org_applying_name);
        contentView = view.findViewById(R.id.org_applying_content);
        unreadView = view.findViewById(R.id.org_applying_unread);
    }

    public void refreshView(SortableEntry applying) {
        nameView.setText(applying.mOrgName);
        contentView.setText(applying.mContent);
        int unread = 0;
        String logo = applying.orgId;
        if (applying instanceof OrgApplyingItem) {
            unread = ((OrgApplyingItem) applying).mUnread;
            logo = ((OrgApplyingItem) applying).mLogo;
        }
        ImageLoader.displayImage(logo, logoView, ImageLoader.placeholderOptions(R.mipmap.icon_org, R.mipmap.icon_org));
        // GONE rather than INVISIBLE, so a zero or negative count takes no space; the else branch
        // also hides a badge left from an earlier entry when the row is reused.
        if (unread > 0) {
            unreadView.setVisibility(VISIBLE);
            unreadView.setText(String.valueOf(unread));
        } else {
            unreadView.setVisibility(GONE);
        }
    }
}
