/*
 * Hands each user list it receives, unchanged, to ContactListFragment.notifyAdapterChanged on the
 * fragment given to create.
 */
package com.selnotro.atwork.modules.contact.callback;

import java.util.List;

import com.selnotro.atwork.api.sdk.user.UserApi;

final class ContactUsersCallback implements UserApi.UserListCallback {

    private final ContactListFragment fragment;

    private ContactUsersCallback(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    public static UserApi.UserListCallback create(ContactListFragment fragment) {
        return new ContactUsersCallback(fragment);
    }

    @Override
    public void onUsersLoaded(List users) {
        fragment.notifyAdapterChanged(users);
    }

}
