/*
 * Passes the organization list from OrganizationManager.OrganizationListCallback straight to
 * PersonalInfoFragment.onOrganizationsLoaded as a raw List. It does no filtering or null check of
 * its own, and the fragment stays referenced while the callback lives.
 */
package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.helper.OrganizationManager;

import java.util.List;

final class ContactListLoadListener implements OrganizationManager.OrganizationListCallback {

    private final PersonalInfoFragment presenter;

    private ContactListLoadListener(PersonalInfoFragment presenter) {
        this.presenter = presenter;
    }

    public static OrganizationManager.OrganizationListCallback create(PersonalInfoFragment presenter) {
        return new ContactListLoadListener(presenter);
    }

    @Override
    public void onOrganizationsLoaded(List organizationList) {
            presenter.onOrganizationsLoaded(organizationList);
    }

}
