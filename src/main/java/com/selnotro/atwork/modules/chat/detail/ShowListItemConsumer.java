/*
 * Adapts the fragment to ResultCallback. The untyped result is cast to ShowListItem and passed to
 * startDiscussionMeeting.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.manager.callback.ResultCallback;

final class ShowListItemConsumer implements ResultCallback {
    private final ChatDetailFragment controller;

    private ShowListItemConsumer(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static ResultCallback create(ChatDetailFragment controller) {
        return new ShowListItemConsumer(controller);
    }

    @Override
    public void onResult(Object result) {
        // A result of any other type throws ClassCastException here, while null passes the cast
        // and reaches the fragment as null.
        this.controller.startDiscussionMeeting((ShowListItem) result);
    }
}
