/*
 * Dialog button handler bound to one fragment at creation; a press forwards the dialog and button
 * index to that fragment's onVideoConfirmed.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import android.content.DialogInterface;

final class VideoConfirmListener implements DialogInterface.OnClickListener {

    private final QsyCallFragment controller;

    private VideoConfirmListener(QsyCallFragment controller) {
        this.controller = controller;
    }

    public static DialogInterface.OnClickListener create(QsyCallFragment controller) {
        return new VideoConfirmListener(controller);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.onVideoConfirmed(dialog, which);
    }
}
