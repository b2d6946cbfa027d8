/*
 * Dialog button handler bound to one fragment at creation; a press forwards the dialog and button
 * index to that fragment's onDeskShareConfirmed.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import android.content.DialogInterface;

final class DeskShareConfirmListener implements DialogInterface.OnClickListener {

    private final QsyCallFragment controller;

    private DeskShareConfirmListener(QsyCallFragment controller) {
        this.controller = controller;
    }

    public static DialogInterface.OnClickListener create(QsyCallFragment controller) {
        return new DeskShareConfirmListener(controller);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.onDeskShareConfirmed(dialog, which);
    }
}
