/*
 * Binds a UserSelectActivity and one ChatSession into a SelectDialogFragment confirm listener. The
 * dialog therefore needs no knowledge of which session it is about.
 */
package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.component.SelectDialogFragment;
import com.selnotro.atwork.infrastructure.model.ChatSession;

/**
 * Confirmation is routed to onSessionDialogConfirmed with the session captured when the dialog was
 * built.
 */
final class SessionActionCallback implements SelectDialogFragment.ConfirmListener {
    private final UserSelectActivity activity;
    /**
     * Fixed at creation, so the session confirmed is always this one, whatever changes in the
     * activity while the dialog is open.
     */
    private final ChatSession target;

    private SessionActionCallback(UserSelectActivity activity, ChatSession target) {
        this.activity = activity;
        this.target = target;
    }

    /**
     * Each dialog gets its own instance, so two dialogs for different sessions never share a
     * target.
     */
    public static SelectDialogFragment.ConfirmListener create(UserSelectActivity activity, ChatSession target) {
        return new SessionActionCallback(activity, target);
    }

    @Override
    public void onConfirm() {
        activity.onSessionDialogConfirmed(target);
    }
}
