package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.component.SelectDialogFragment;
import com.selnotro.atwork.infrastructure.model.ChatSession;

/**
 * Confirmation is routed to onSessionConfirmed with the session captured when the dialog was
 * built.
 */
final class FileActionCallback implements SelectDialogFragment.ConfirmListener {
    private final UserSelectActivity activity;
    private final ChatSession target;

    private FileActionCallback(UserSelectActivity activity, ChatSession target) {
        this.activity = activity;
        this.target = target;
    }

    public static SelectDialogFragment.ConfirmListener create(UserSelectActivity activity, ChatSession target) {
        return new FileActionCallback(activity, target);
    }

    @Override
    public void onConfirm() {
        activity.onSessionDialogConfirmed(target);
    }
}
