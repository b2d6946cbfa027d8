/*
 * Connects the positive button of a DialogCallbacks dialog to continueForward. The list and the
 * text are captured at creation, and the dialog object comes from the click.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

import java.util.List;

final class StringResultCallback implements DialogCallbacks.PositiveListener {
    private final ChatDetailFragment controller;
    private final List items;
    private final String text;

    private StringResultCallback(ChatDetailFragment controller, List items, String text) {
        this.controller = controller;
        this.items = items;
        this.text = text;
    }

    public static DialogCallbacks.PositiveListener create(ChatDetailFragment controller, List items, String text) {
        return new StringResultCallback(controller, items, text);
    }

    @Override
    public void onAction(DialogCallbacks dialogClick) {
        // The order is items, text, then dialog. The text is the value bound by create, not
        // anything read from the dialog.
        this.controller.continueForward(this.items, this.text, dialogClick);
    }
}
