/*
 * Adapts a UserManager user-list callback to a SelectUserHead listener, passing each loaded domain
 * id and user list through unchanged. The raw List is forwarded as received, so the element types
 * are not checked here.
 */
package com.selnotro.atwork.modules.group.component;

import com.selnotro.atwork.cache.UserManager;

import java.util.List;

final class SelectUserHeadCallback implements UserManager.UserListCallback {
    private final SelectUserHead.SelectUserHeadListener listener;

    private SelectUserHeadCallback(SelectUserHead.SelectUserHeadListener listener) {
        this.listener = listener;
    }

    public static UserManager.UserListCallback create(SelectUserHead.SelectUserHeadListener listener) {
        return new SelectUserHeadCallback(listener);
    }

    @Override
    public void onUsersLoaded(String domainId, List users) {
        listener.onUsersLoaded(domainId, users);
    }
}
