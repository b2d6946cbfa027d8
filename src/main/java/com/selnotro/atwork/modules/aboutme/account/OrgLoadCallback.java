/*
 * Adapts an OrganizationManager organization-list callback to MyAccountFragment.UserLoadCallback.
 * It keeps the user from the login step, so the next step can query that user's employees in the
 * returned organizations.
 */
package com.selnotro.atwork.modules.aboutme.account;

import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

final class OrgLoadCallback implements OrganizationManager.OrganizationListCallback {

    private final MyAccountFragment.UserLoadCallback callback;

    /**
     * User whose mUserId keys the employee query once the organizations arrive.
     */
    private final User user;

    private OrgLoadCallback(final MyAccountFragment.UserLoadCallback callback, final User user) {
        this.callback = callback;
        this.user = user;
    }

    public static OrganizationManager.OrganizationListCallback create(final MyAccountFragment.UserLoadCallback callback, final User user) {
        return new OrgLoadCallback(callback, user);
    }

    @Override
    public void onOrganizationsLoaded(final List organizations) {
        this.callback.onOrganizationsLoaded(this.user, organizations);
    }
}
