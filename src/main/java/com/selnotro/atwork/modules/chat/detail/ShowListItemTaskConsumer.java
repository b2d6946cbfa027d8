/*
 * Adapts a ChatDetailTask to ResultCallback. The untyped result is cast to ShowListItem and passed
 * to handleListItem.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.manager.callback.ResultCallback;

final class ShowListItemTaskConsumer implements ResultCallback {
    private final ChatDetailFragment.ChatDetailTask task;

    private ShowListItemTaskConsumer(ChatDetailFragment.ChatDetailTask task) {
        this.task = task;
    }

    public static ResultCallback create(ChatDetailFragment.ChatDetailTask task) {
        return new ShowListItemTaskConsumer(task);
    }

    @Override
    public void onResult(Object result) {
        // A result of any other type throws ClassCastException, while null passes through as null.
        this.task.handleListItem((ShowListItem) result);
    }
}
