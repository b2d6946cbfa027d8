/*
 * Holds a UserSelectActivity and a Discussion as a SelectDialogFragment.ConfirmListener, so the
 * discussion chosen for one dialog travels with that dialog back to the activity.
 */
package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.component.SelectDialogFragment;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * Confirmation is routed to onDiscussionDialogConfirmed with the discussion captured when the
 * dialog was built.
 */
final class DiscussionActionCallback implements SelectDialogFragment.ConfirmListener {
    private final UserSelectActivity activity;
    private final Discussion discussion;

    private DiscussionActionCallback(UserSelectActivity activity, Discussion discussion) {
        this.activity = activity;
        this.discussion = discussion;
    }

    /**
     * Each call builds a new instance, so two dialogs never share a discussion.
     */
    public static SelectDialogFragment.ConfirmListener create(UserSelectActivity activity, Discussion discussion) {
        return new DiscussionActionCallback(activity, discussion);
    }

    @Override
    public void onConfirm() {
        activity.onDiscussionDialogConfirmed(discussion);
    }
}
