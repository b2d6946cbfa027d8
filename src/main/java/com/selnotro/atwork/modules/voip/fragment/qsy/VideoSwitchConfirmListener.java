/*
 * Dialog button handler bound to one fragment at creation; a press forwards the dialog and button
 * index unchanged to that fragment's onVideoSwitchConfirmed.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import android.content.DialogInterface;

final class VideoSwitchConfirmListener implements DialogInterface.OnClickListener {

    private final QsyCallFragment controller;

    private VideoSwitchConfirmListener(QsyCallFragment controller) {
        this.controller = controller;
    }

    public static DialogInterface.OnClickListener create(QsyCallFragment controller) {
        return new VideoSwitchConfirmListener(controller);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.onVideoSwitchConfirmed(dialog, which);
    }
}
