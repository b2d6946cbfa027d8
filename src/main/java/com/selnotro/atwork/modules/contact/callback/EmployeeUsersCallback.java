/*
 * Hands each user list it receives, unchanged, to OrganizationTreeFragment.onSearchDataChanged on
 * the fragment given to create.
 */
package com.selnotro.atwork.modules.contact.callback;

import java.util.List;

import com.selnotro.atwork.api.sdk.user.UserApi;

final class EmployeeUsersCallback implements UserApi.UserListCallback {


    private final OrganizationTreeFragment fragment;

    private EmployeeUsersCallback(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static UserApi.UserListCallback create(OrganizationTreeFragment fragment) {
        return new EmployeeUsersCallback(fragment);
    }

    @Override
    public void onUsersLoaded(List users) {
        fragment.onSearchDataChanged(users);
    }

}
