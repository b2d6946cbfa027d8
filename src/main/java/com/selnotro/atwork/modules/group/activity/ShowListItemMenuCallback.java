/*
 * Adapts DialogCallbacks.PositiveListener to UserSelectActivity for a single ShowListItem. The
 * dialog that fired the action is passed along with the item.
 */
package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * The dialog's positive action goes to onItemSendConfirmed with the item captured at creation.
 */
final class ShowListItemMenuCallback implements DialogCallbacks.PositiveListener {
    private final UserSelectActivity activity;
    private final ShowListItem item;

    private ShowListItemMenuCallback(UserSelectActivity activity, ShowListItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Each call builds a new instance, so the item and activity stay fixed for the listener's
     * lifetime.
     */
    public static DialogCallbacks.PositiveListener create(UserSelectActivity activity, ShowListItem item) {
        return new ShowListItemMenuCallback(activity, item);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        activity.onItemSendConfirmed(item, dialog);
    }
}
