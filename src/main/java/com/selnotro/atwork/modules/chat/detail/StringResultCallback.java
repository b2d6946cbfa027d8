package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

import java.util.List;

/**
 * Positive dialog action that passes the bound list and text, then the dialog that fired, to
 * continueForward. The list is held by reference.
 */
final class StringResultCallback implements DialogCallbacks.PositiveListener {
    private final ChatDetailFragment controller;
    private final List items;
    private final String text;

    private StringResultCallback(ChatDetailFragment controller, List list, String str) {
        this.controller = controller;
        this.items = list;
        this.text = str;
    }

    public static DialogCallbacks.PositiveListener create(ChatDetailFragment controller, List list, String str) {
        return new StringResultCallback(controller, list, str);
    }

    @Override
    public void onAction(DialogCallbacks dialogClick) {
        this.controller.continueForward(this.items, this.text, dialogClick);
    }
}
