package com.selnotro.atwork.modules.organization.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.manager.model.SortableEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored applications to join the user's organizations (one row per application whose
 * organization is stored), off the main thread.
 */
public class OrgApplyingLoader extends AsyncTaskLoader<List<SortableEntry>> {

    public OrgApplyingLoader(Context context) {
        super(context);
    }

    @Override
    public List<SortableEntry> loadInBackground() {
        return new ArrayList<SortableEntry>(OrganizationManager.getInstance().getOrgApplyingItems(getContext()));
    }
}
