/*
 * Adapts a DialogCallbacks.PositiveListener to UserSelectActivity for one discussion. Besides the
 * discussion, it also hands over the dialog object that fired the positive action.
 */
package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * The dialog's positive action is routed to onDiscussionSendConfirmed with the discussion captured
 * at creation.
 */
final class DiscussionMenuCallback implements DialogCallbacks.PositiveListener {
    private final UserSelectActivity activity;
    private final Discussion discussion;

    private DiscussionMenuCallback(UserSelectActivity activity, Discussion discussion) {
        this.activity = activity;
        this.discussion = discussion;
    }

    /**
     * Each call builds a new instance, so the discussion and activity stay fixed for that
     * listener's whole lifetime.
     */
    public static DialogCallbacks.PositiveListener create(UserSelectActivity activity, Discussion discussion) {
        return new DiscussionMenuCallback(activity, discussion);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        activity.onDiscussionSendConfirmed(discussion, dialog);
    }
}
