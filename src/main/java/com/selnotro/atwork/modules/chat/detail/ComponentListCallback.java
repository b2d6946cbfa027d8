/*
 * Connects the confirm action of a SelectDialogFragment to the ChatDetailFragment. onConfirm takes
 * no arguments, so the dialog and the list that handleComponentSelection needs are both captured
 * when create is called.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.SelectDialogFragment;

import java.util.List;

final class ComponentListCallback implements SelectDialogFragment.ConfirmListener {
    private final ChatDetailFragment controller;
    private final SelectDialogFragment component;
    /**
     * The reference is stored without copying, so changes made to the list between create and
     * confirm are seen by the handler.
     */
    private final List list;

    private ComponentListCallback(ChatDetailFragment controller, SelectDialogFragment selectDialogFragment, List list) {
        this.controller = controller;
        this.component = selectDialogFragment;
        this.list = list;
    }

    public static SelectDialogFragment.ConfirmListener create(ChatDetailFragment controller, SelectDialogFragment selectDialogFragment, List list) {
        return new ComponentListCallback(controller, selectDialogFragment, list);
    }

    @Override
    public void onConfirm() {
        // Passes the dialog first and the list second, each as captured at creation.
        this.controller.handleComponentSelection(this.component, this.list);
    }
}
