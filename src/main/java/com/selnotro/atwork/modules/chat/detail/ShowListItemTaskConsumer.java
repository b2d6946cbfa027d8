package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.manager.ManagerCallbacks;

final class ShowListItemTaskConsumer implements ManagerCallbacks.ItemCallback {
    private final ChatDetailFragment.ChatDetailTask task;

    private ShowListItemTaskConsumer(ChatDetailFragment.ChatDetailTask task) {
        this.task = task;
    }

    public static ManagerCallbacks.ItemCallback create(ChatDetailFragment.ChatDetailTask task) {
        return new ShowListItemTaskConsumer(task);
    }

    /**
     * Casts the result to ShowListItem, so any other type throws ClassCastException; the task
     * handles it, not the fragment.
     */
    @Override
    public void onResult(Object obj) {
        this.task.handleListItem((ShowListItem) obj);
    }
}
