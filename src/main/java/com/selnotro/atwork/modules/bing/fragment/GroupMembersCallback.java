/*
 * Receives the loaded bing from BingManager.loadBing and passes it to the fragment's
 * onGroupMembers, which starts the member-list load.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.modules.bing.model.BingModel;

final class GroupMembersCallback implements ResultCallback {
    private final ContactCommonListFragment fragment;

    private GroupMembersCallback(final ContactCommonListFragment fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback create(final ContactCommonListFragment fragment) {
        return new GroupMembersCallback(fragment);
    }

    @Override
    public void onResult(final Object data) {
        // The cast requires the result to be a BingModel; any other non-null type throws
        // ClassCastException here.
        this.fragment.onGroupMembers((BingModel)data);
    }
}
