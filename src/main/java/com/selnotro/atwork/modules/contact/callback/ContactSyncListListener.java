/*
 * Passes the employee list from EmployeeQueryCache.EmployeeListCallback straight to
 * PersonalInfoFragment.onEmployeesLoaded as a raw List. It does no filtering or null check of its
 * own.
 */
package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.cache.EmployeeQueryCache;

import java.util.List;

final class ContactSyncListListener implements EmployeeQueryCache.EmployeeListCallback {

    private final PersonalInfoFragment presenter;

    private ContactSyncListListener(PersonalInfoFragment presenter) {
        this.presenter = presenter;
    }

    public static EmployeeQueryCache.EmployeeListCallback create(PersonalInfoFragment presenter) {
        return new ContactSyncListListener(presenter);
    }

    @Override
    public void onEmployeesLoaded(List showListItemList) {
            presenter.onEmployeesLoaded(showListItemList);
    }

}
