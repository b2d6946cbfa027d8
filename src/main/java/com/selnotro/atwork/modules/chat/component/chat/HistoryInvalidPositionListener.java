/*
 * Passes touches on grid spots that hold no item to the history dialog and returns its answer to
 * WhiteClickGridView.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.selnotro.atwork.component.WhiteClickGridView;

final class HistoryInvalidPositionListener implements WhiteClickGridView.OnInvalidPositionTouchListener {

  private final MicroVideoHistoryDialog dialog;

  private HistoryInvalidPositionListener(MicroVideoHistoryDialog dialog) {
    this.dialog = dialog;
  }

  public static WhiteClickGridView.OnInvalidPositionTouchListener create(MicroVideoHistoryDialog dialog) {
    return new HistoryInvalidPositionListener(dialog);
  }

  @Override
  public boolean onInvalidPositionTouch(int position) {
    // onInvalidPositionTouched always returns true, after clearing the selection and leaving
    // selection mode.
    return dialog.onInvalidPositionTouched(position);
  }
}
