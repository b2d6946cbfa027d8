/*
 * Passes users loaded through UserApi.UserListCallback to SearchFragment.handleUserResult. Unlike
 * the other result callbacks here, it targets the fragment directly and carries no string or
 * captured list.
 */
package com.selnotro.atwork.modules.search.fragment;

import com.selnotro.atwork.api.sdk.user.UserApi;

import java.util.List;

final class SearchUserCallback implements UserApi.UserListCallback {
    private final SearchFragment owner;

    private SearchUserCallback(SearchFragment owner) {
        this.owner = owner;
    }

    public static UserApi.UserListCallback createUserCallback(SearchFragment owner) {
        return new SearchUserCallback(owner);
    }

    @Override
    public void onUsersLoaded(List list) {
        owner.handleUserResult(list);
    }

}
