/*
 * Keeps the id list that VoipSelectModeFragment.loadUserInfo asked to load. When the loader
 * reports back, it hands that id list and the loaded result, cast to List, to setupAvatarList.
 */
package com.selnotro.atwork.modules.voip.history;

import com.selnotro.atwork.manager.callback.ResultCallback;

import java.util.List;

final class UserListLoadCallback implements ResultCallback {
    private final VoipSelectModeFragment fragment;
    private final List userList;

    private UserListLoadCallback(VoipSelectModeFragment fragment, List userList) {

        this.fragment = fragment;
        this.userList = userList;
    }

    public static ResultCallback create(VoipSelectModeFragment fragment, List userList) {
        return new UserListLoadCallback(fragment, userList);
    }

    @Override
    public void onResult(Object o) {
        fragment.setupAvatarList(userList, (List) o);
    }
}
