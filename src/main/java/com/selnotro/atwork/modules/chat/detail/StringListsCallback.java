/*
 * Binds two lists at creation and waits for the text panel to deliver typed text. It then calls
 * forwardSelection with the selected list, the forwardable list and the text, in that order.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.component.TextSendPanel;

import java.util.List;

final class StringListsCallback implements TextSendPanel.OnSendTextListener {
    private final ChatDetailFragment controller;
    private final List selected;
    /**
     * Both lists are stored by reference, so edits made to them before the text is sent are
     * visible to forwardSelection.
     */
    private final List forwardable;

    private StringListsCallback(ChatDetailFragment controller, List selected, List forwardable) {
        this.controller = controller;
        this.selected = selected;
        this.forwardable = forwardable;
    }

    public static TextSendPanel.OnSendTextListener create(ChatDetailFragment controller, List selected, List forwardable) {
        return new StringListsCallback(controller, selected, forwardable);
    }

    @Override
    public void onSendText(String text) {
        // The text is the only value taken from the callback; the lists come from create.
        this.controller.forwardSelection(this.selected, this.forwardable, text);
    }
}
