package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

/**
 * Passes the ready organization straight to onOrganizationSelected. It keeps a strong reference to
 * the activity while registered.
 */
final class OrganizationSelectCallback implements OrganizationManager.OrganizationCallback {
    private final UserSelectActivity activity;

    private OrganizationSelectCallback(UserSelectActivity activity) {
        this.activity = activity;
    }

    public static OrganizationManager.OrganizationCallback create(UserSelectActivity activity) {
        return new OrganizationSelectCallback(activity);
    }

    @Override
    public void onOrganizationReady(Organization organization) {
        activity.onOrganizationSelected(organization);
    }
}
