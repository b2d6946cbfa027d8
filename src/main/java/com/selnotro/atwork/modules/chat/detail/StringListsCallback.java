package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.component.TextSendPanel;

import java.util.List;

/**
 * Binds two lists before the text panel opens; the sent text becomes the third argument to
 * forwardSelection. The lists are held by reference.
 */
final class StringListsCallback implements TextSendPanel.OnSendTextListener {
    private final ChatDetailFragment controller;
    private final List firstList;
    private final List secondList;

    private StringListsCallback(ChatDetailFragment controller, List list, List list2) {
        this.controller = controller;
        this.firstList = list;
        this.secondList = list2;
    }

    public static TextSendPanel.OnSendTextListener create(ChatDetailFragment controller, List list, List list2) {
        return new StringListsCallback(controller, list, list2);
    }

    @Override
    public void onSendText(String str) {
        this.controller.forwardSelection(this.firstList, this.secondList, str);
    }
}
