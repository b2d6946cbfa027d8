/*
 * Forwards each pre-draw pass of the progress bar's view tree to measureProgressWidth, which
 * stores the bar's width and returns true so drawing continues.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.ViewTreeObserver;

final class RecordingPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

  private final MicroVideoRecordingDialog dialog;

  private RecordingPreDrawListener(MicroVideoRecordingDialog dialog) {
    this.dialog = dialog;
  }

  public static ViewTreeObserver.OnPreDrawListener create(MicroVideoRecordingDialog dialog) {
    return new RecordingPreDrawListener(dialog);
  }

  @Override
  public boolean onPreDraw() {
    return dialog.measureProgressWidth();
  }
}
