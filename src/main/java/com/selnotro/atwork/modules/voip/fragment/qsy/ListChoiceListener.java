/*
 * Dialog action handler that forwards a button press to the fragment's onReplyChosen, passing
 * first the item list given at creation, then the dialog and the button.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import android.app.Dialog;

import com.selnotro.atwork.modules.voip.meeting.listener.DialogActionListener;

import java.util.ArrayList;

final class ListChoiceListener implements DialogActionListener {

    private final QsyCallFragment controller;

    /**
     * Only the reference is kept, so changes the owner makes to this list after create are visible
     * when a button is pressed.
     */
    private final ArrayList items;

    private ListChoiceListener(QsyCallFragment controller, ArrayList items) {
        this.controller = controller;
        this.items = items;
    }

    public static DialogActionListener create(QsyCallFragment controller, ArrayList items) {
        return new ListChoiceListener(controller, items);
    }

    @Override
    public void onDialogButton(Dialog dialog, int button) {
        controller.onReplyChosen(items, dialog, button);
    }
}
