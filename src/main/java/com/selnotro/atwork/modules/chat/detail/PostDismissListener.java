/*
 * Calls onUndoConfirmed on the ChatDetailFragment with a PostMessage bound at creation and the
 * dismissed DialogInterface.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.content.DialogInterface;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

final class PostDismissListener implements DialogInterface.OnDismissListener {
    private final ChatDetailFragment controller;
    private final PostMessage message;

    private PostDismissListener(ChatDetailFragment controller, PostMessage postMessage) {
        this.controller = controller;
        this.message = postMessage;
    }

    public static DialogInterface.OnDismissListener create(ChatDetailFragment controller, PostMessage postMessage) {
        return new PostDismissListener(controller, postMessage);
    }

    /**
     * Android calls an OnDismissListener on every dismissal, whichever button or back action
     * caused it. So onUndoConfirmed runs for any way the dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.controller.onUndoConfirmed(this.message, dialogInterface);
    }
}
