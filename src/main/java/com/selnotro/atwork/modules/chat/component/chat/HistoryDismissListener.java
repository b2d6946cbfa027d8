/*
 * Forwards the history dialog's dismiss event to its handleDismiss, which first tells the refresh
 * listener and then runs the fragment's own dismiss handling.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.DialogInterface;

final class HistoryDismissListener implements DialogInterface.OnDismissListener {

  private final MicroVideoHistoryDialog dialog;

  private HistoryDismissListener(MicroVideoHistoryDialog dialog) {
    this.dialog = dialog;
  }

  public static DialogInterface.OnDismissListener create(MicroVideoHistoryDialog dialog) {
    return new HistoryDismissListener(dialog);
  }

  @Override
  public void onDismiss(DialogInterface di) {
    dialog.handleDismiss(di);
  }
}
