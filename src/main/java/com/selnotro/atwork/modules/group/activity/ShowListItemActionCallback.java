/*
 * Binds one ShowListItem to a SelectDialogFragment confirm action on UserSelectActivity.
 */
package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.component.SelectDialogFragment;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * Confirmation goes to onItemDialogConfirmed with the item captured when the dialog was built.
 */
final class ShowListItemActionCallback implements SelectDialogFragment.ConfirmListener {
    private final UserSelectActivity activity;
    private final ShowListItem item;

    private ShowListItemActionCallback(UserSelectActivity activity, ShowListItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Returns a fresh listener on each call, so each dialog keeps its own item even when several
     * are built.
     */
    public static SelectDialogFragment.ConfirmListener create(UserSelectActivity activity, ShowListItem item) {
        return new ShowListItemActionCallback(activity, item);
    }

    @Override
    public void onConfirm() {
        activity.onItemDialogConfirmed(item);
    }
}
