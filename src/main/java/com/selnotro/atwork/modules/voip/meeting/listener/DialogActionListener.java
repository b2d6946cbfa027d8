/*
 * Reports which button of an Android Dialog was pressed.
 */
package com.selnotro.atwork.modules.voip.meeting.listener;

import android.app.Dialog;

public interface DialogActionListener {
    void onDialogButton(Dialog dialog, int which);
}
