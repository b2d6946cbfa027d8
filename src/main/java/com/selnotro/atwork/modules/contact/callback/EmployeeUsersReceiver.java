/*
 * Hands each user list it receives, unchanged, to OrganizationTreeFragment.onTreeDataChanged on
 * the fragment given to create.
 */
package com.selnotro.atwork.modules.contact.callback;

import java.util.List;

import com.selnotro.atwork.api.sdk.user.UserApi;

final class EmployeeUsersReceiver implements UserApi.UserListCallback {


    private final OrganizationTreeFragment fragment;

    private EmployeeUsersReceiver(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static UserApi.UserListCallback create(OrganizationTreeFragment fragment) {
        return new EmployeeUsersReceiver(fragment);
    }

    @Override
    public void onUsersLoaded(List userList) {
        fragment.onTreeDataChanged(userList);
    }

}
