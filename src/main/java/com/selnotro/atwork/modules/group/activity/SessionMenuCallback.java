/*
 * Adapts UserSelectActivity.onSessionConfirmed to DialogCallbacks.PositiveListener. It holds the
 * session fixed at creation and also passes the dialog along, unlike SessionActionCallback, which
 * passes only the session.
 */
package com.selnotro.atwork.modules.group.activity;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.model.ChatSession;

/**
 * The dialog's positive action is routed to onSessionConfirmed with the session captured at
 * creation.
 */
final class SessionMenuCallback implements DialogCallbacks.PositiveListener {
    private final UserSelectActivity activity;
    private final ChatSession target;

    private SessionMenuCallback(UserSelectActivity activity, ChatSession target) {
        this.activity = activity;
        this.target = target;
    }

    /**
     * A new callback per session; the constructor is private, so this is the only way to build
     * one.
     */
    public static DialogCallbacks.PositiveListener create(UserSelectActivity activity, ChatSession target) {
        return new SessionMenuCallback(activity, target);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        // The dialog that fired the action is passed through unchanged, so the handler receives it
        // too.
        activity.onSessionConfirmed(target, dialog);
    }
}
