package com.selnotro.atwork.helper.model;

import com.selnotro.atwork.manager.model.SortableEntry;

/**
 * One row of the organization applications list: the application entry (org code and name, the
 * apply text in mContent, the apply time as sortKey, so the newest sorts first) plus the org's logo
 * and the number of unread messages of that org.
 */
public class OrgApplyingItem extends SortableEntry {

    public String mLogo;

    public int mUnread;

    public OrgApplyingItem() {
    }
}
