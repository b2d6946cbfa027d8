/*
 * Dialog button handler that passes the dialog and the button index unchanged to the static
 * QsyCallFragment.dismissDialog.
 */
package com.selnotro.atwork.modules.voip.fragment.qsy;

import android.content.DialogInterface;

final class VideoCancelListener implements DialogInterface.OnClickListener {

    /**
     * The listener holds no state, so one shared instance serves every dialog.
     */
    private static final VideoCancelListener instance = new VideoCancelListener();

    private VideoCancelListener() {
    }

    public static DialogInterface.OnClickListener instance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QsyCallFragment.dismissDialog(dialog, which);
    }
}
