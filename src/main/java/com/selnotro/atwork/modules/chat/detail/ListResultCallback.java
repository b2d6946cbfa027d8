/*
 * Connects the positive button of a DialogCallbacks dialog to onSendCardConfirmed. The list is
 * captured at creation, and the dialog object comes from the click.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

import java.util.List;

final class ListResultCallback implements DialogCallbacks.PositiveListener {
    private final ChatDetailFragment controller;
    private final List items;

    private ListResultCallback(ChatDetailFragment controller, List list) {
        this.controller = controller;
        this.items = list;
    }

    public static DialogCallbacks.PositiveListener create(ChatDetailFragment controller, List list) {
        return new ListResultCallback(controller, list);
    }

    @Override
    public void onAction(DialogCallbacks dialogClick) {
        // Items come first and the dialog second; the list is passed by reference as stored.
        this.controller.onSendCardConfirmed(this.items, dialogClick);
    }
}
