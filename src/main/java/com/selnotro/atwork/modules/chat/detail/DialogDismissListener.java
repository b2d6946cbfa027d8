/*
 * Carries a CommonAlertDialog and a chat session into a DialogInterface.OnDismissListener.
 * ChatListFragment.onDialogDismiss can then tell which dialog and session a dismissal belongs to.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.content.DialogInterface;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.model.ChatSession;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final ChatListFragment owner;
    private final CommonAlertDialog dialog;
    private final ChatSession item;

    private DialogDismissListener(ChatListFragment owner, CommonAlertDialog commonAlertDialog, ChatSession chatSession) {
        this.owner = owner;
        this.dialog = commonAlertDialog;
        this.item = chatSession;
    }

    public static DialogInterface.OnDismissListener create(ChatListFragment owner, CommonAlertDialog commonAlertDialog, ChatSession chatSession) {
        return new DialogDismissListener(owner, commonAlertDialog, chatSession);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Both the captured dialog and the DialogInterface the platform passes in are handed on as
        // separate arguments. The captured dialog was fixed at creation.
        this.owner.onDialogDismiss(this.dialog, this.item, dialogInterface);
    }
}
